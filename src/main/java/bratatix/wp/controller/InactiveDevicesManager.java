/*
 * Runs a polling loop, on the thread that calls run, that watches end-devices whose status is
 * connected, registering or registered. When such a device has been silent for longer than the
 * inactive period, the loop sends it one ping through the message controller, registers the ping
 * with the devices controller and records the send time. If the device's activity becomes recent
 * again, the record is dropped. If the ping timeout passes first, the device is marked inactive
 * unless it is disconnected. The periods are atomics, so other threads can change them while the
 * loop runs, and stop ends the loop after the current sleep.
 */
package bratatix.wp.controller;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import bratatix.wp.model.devices.UUEndDevice;
import bratatix.wp.model.messages.pscommands.PSCommand;
import bratatix.wp.model.messages.pscommands.PSCommandDelegate;
import bratatix.wp.model.messages.pscommands.PSCommandPingEndDevice;

public class InactiveDevicesManager implements Runnable, PSCommandDelegate {

	/*
	 * Default time a end-device can be inactive without sending anything.
	 * */
	public static final long DEFAULT_INACTIVE_TIME = 60000 * 5;
	
	/*
	 * Maximum time to receive the response ping from an end-device.
	 * */
	public static final long DEFAULT_PING_TIMEOUT = 60000;
	
	/**
	 * Sleep between two passes of the loop, two seconds unless changed with setCheckPeriod.
	 */
	public static final long DEFAULT_CHECK_PERIOD_MILLIS = 2000;
	private static final int DEFAULT_PING_PAYLOAD_SIZE = 0;
	
	private AtomicLong checkPeriod = new AtomicLong(DEFAULT_CHECK_PERIOD_MILLIS);
	private AtomicLong inactivePeriod;
	private AtomicLong pingTimeout;
	
	private DevicesController devicesController;
	private MessageController messageController;
	private AtomicBoolean running;
	/**
	 * Maps each pinged device to the time its ping was sent. In this class it is read and written
	 * only inside run, and run replaces it with a new map on every pass.
	 */
	private Map<UUEndDevice, Long> pingsSent;
	
	public InactiveDevicesManager(long inactivePeriodMillis, long pingTimeoutMillis, DevicesController devicesController, MessageController messageController){
		
		this.inactivePeriod = new AtomicLong(inactivePeriodMillis);
		this.pingTimeout = new AtomicLong(pingTimeoutMillis);
		this.devicesController = devicesController;
		this.messageController = messageController;
		this.running = new AtomicBoolean(false);
		this.pingsSent = new HashMap<>();
	}
	
	public long getPingTimeout(){
		
		return this.pingTimeout.get();
	}
	
	public void setPingTimeout(long pingTimeout){
		
		this.pingTimeout.set(pingTimeout);
	}
	
	public long getCheckPeriod(){
		
		return this.checkPeriod.get();
	}
	
	public void setCheckPeriod(long checkPeriod){
		
		this.checkPeriod.set(checkPeriod);
	}
	
	public long getInactivePeriod(){
		
		return this.inactivePeriod.get();
	}
	
	public void setInactivePeriod(long period){
		
		this.inactivePeriod.set(period);
	}
	
	public void stop(){
		
		this.running.set(false);
	}

	@Override
	public void run() {
		
		// Clearing it means a restarted loop pings silent devices again instead of reusing send
		// times from an earlier run.
		this.pingsSent.clear();
		this.running.set(true);
		
		long currentDateTime = -1;
		long inactiveT = 0;
		
		while(running.get()){
		
			currentDateTime = new Date().getTime();
			inactiveT = this.inactivePeriod.get();
			
			Collection<UUEndDevice> allDevices = this.devicesController.getDevices();
			// Inactive and disconnected devices are skipped, so a device this loop has marked
			// inactive is not pinged again until its status changes elsewhere.
			List<UUEndDevice> devices = allDevices.stream().filter(ed -> ed.getStatus() == UUEndDevice.STATUS_CONNECTED || ed.getStatus() == UUEndDevice.STATUS_REGISTERING || ed.getStatus() == UUEndDevice.STATUS_REGISTERED).collect(Collectors.toList());
			
			for(UUEndDevice device: devices){
				
				// Example: with an inactive period of 300000 ms and last activity at 1000000, a
				// ping is due only once the current time passes 1300000, because the test is
				// strictly greater.
				if(currentDateTime > device.getLastActivity().getTime() + inactiveT){
				
					// While a ping is outstanding, later passes send nothing more to the device,
					// so each silent spell costs one ping.
					if(!this.pingsSent.containsKey(device)){
					
						PSCommandPingEndDevice cmd = new PSCommandPingEndDevice(this, device.getUuid(), DEFAULT_PING_PAYLOAD_SIZE, (int)this.devicesController.getNextPingId());
						this.messageController.sendMessage(cmd);
						this.devicesController.addPing(cmd);
						this.pingsSent.put(device, currentDateTime);
					}
				}else{
					
					// Fresh activity cancels any outstanding ping, so a later silent spell starts
					// with a new ping.
					this.pingsSent.remove(device);
				}
			}
			
			// The surviving entries are copied into a new map rather than removed from the one
			// being iterated.
			Map<UUEndDevice, Long> updatedPingsSent = new HashMap<>();
			
			for (Map.Entry<UUEndDevice, Long> entry: this.pingsSent.entrySet()) {
		     
				// Example: with a 60000 ms timeout and a ping sent at 1300000, the entry is kept
				// while the current time is below 1360000 and dropped from 1360000 on.
				if(currentDateTime - entry.getValue() < this.pingTimeout.get()){
			     
					updatedPingsSent.put(entry.getKey(), entry.getValue());
				}else{
					
					UUEndDevice ed = entry.getKey();
					
					// Ping timed out: mark the device as inactive unless it is disconnected
					if(ed.getStatus() != UUEndDevice.STATUS_DISCONNECTED){
						
						// The entry is not copied, and inactive devices are filtered out above, so
						// the device is neither tracked nor pinged again.
						ed.setStatus(UUEndDevice.STATUS_INACTIVE);
					}
				}
		    }
			
			this.pingsSent = updatedPingsSent; 
			try {
				
				// The period is read on every pass, so a new value from setCheckPeriod applies
				// from the next sleep.
				Thread.sleep(this.checkPeriod.get());
			} catch (InterruptedException e) {
				
				e.printStackTrace();
				// An interrupt during the sleep ends the loop just as stop does.
				this.running.set(false);
			}
		}
	}
	

	/**
	 * The body is empty, so ping responses change nothing here. A pending entry ends only through
	 * recent activity or the timeout.
	 */
	@Override
	public void commandReceivedResponse(PSCommand command) {
		
	}
	
	public synchronized boolean isRunning(){
		
		return this.running.get();
	}

}
