/*
 * Acts as a front for the DevicesStorage instance, and almost every method forwards straight to
 * it, so the storage holds the state for end devices, the base station, multicast groups and
 * parameters. Beyond forwarding, it adds unknown devices seen in incoming messages and rebuilds
 * storage on restart from EndDeviceNameAndIdxManager indexes. It also owns the PingManager and the
 * optional InactiveDevicesManager thread. Monitoring needs
 * setEnableInactiveDevicesMonitoring(true) before startTrackingInactiveDevices, and the monitor's
 * tuning setters work only after that start has created it. Methods marked synchronized share this
 * controller's lock; the others don't take it.
 */
package bratatix.wp.controller;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import bratatix.utils.DatatypeConverter;
import bratatix.wp.model.bsparameters.BSParameter;
import bratatix.wp.model.devices.DevicesStorage;
import bratatix.wp.model.devices.MulticastGroup;
import bratatix.wp.model.devices.UUEndDevice;
import bratatix.wp.model.devices.UUSIB0;
import bratatix.wp.model.fpga.FPGARegister;
import bratatix.wp.model.messages.PSDownlink;
import bratatix.wp.model.messages.PSMessage;
import bratatix.wp.model.messages.PSMessageDeviceStatus;
import bratatix.wp.model.messages.PSPong;
import bratatix.wp.model.messages.PSUplink;
import bratatix.wp.model.messages.pscommands.PSCommandPingEndDevice;
import bratatix.wp.model.sdr.SDRParameter;

public class DevicesController {
	/**
	 * Obtained from DevicesStorage.getInstance(), and nearly every call below is forwarded to it.
	 */
	private DevicesStorage devicesStorage = DevicesStorage.getInstance();

	/**
	 * Stays null until startTrackingInactiveDevices creates it while monitoring is enabled, then
	 * is kept, so a stopped manager is reused on the next start.
	 */
	private InactiveDevicesManager inactiveDevicesManager = null;
	/**
	 * Gate checked by startTrackingInactiveDevices; starts false. The constant it reads is a
	 * compile-time constant, so using it before its declaration is legal.
	 */
	private AtomicBoolean enableInactiveDevicesMonitoring = new AtomicBoolean(DEFAULT_ENABLE_INACTIVE_DEVICES_MONITORING);

	private static final boolean DEFAULT_ENABLE_INACTIVE_DEVICES_MONITORING = false;

	/**
	 * Receives this controller as the field initializes; getNextPingId, addPing and addPong all
	 * forward to it.
	 */
	private PingManager pingManager = new PingManager(this);

	/**
	 * Hands the UUEID-to-index map and start index to storage; with createDevices, each key is
	 * parsed from hex text to bytes and added as a device.
	 */
	public void setIdxForEds(final Map<String, Integer> edsIndx, final int startIdx, boolean createDevices) {
		devicesStorage.setIdxForEds(edsIndx, startIdx);

		if (createDevices) {
			for (String uueidStr: edsIndx.keySet()) {
				devicesStorage.addDevice(DatatypeConverter.parseHexBinary(uueidStr));
			}
		}
	}

	/**
	 * Adds a device identified by the uuid to the list
	 * @param uuid is the device uuid
	 */
	public UUEndDevice addDevice(final byte[] uuid) {
		return devicesStorage.addDevice(uuid);
	}

	/**
	 * Creates the end device referenced by an uplink or an end device status
	 * message if it does not exist yet.
	 */
	public void lookForNewDeviceInMessage(final PSMessage message) {
		// Both counters stay null for uplinks, so only end-device status messages can seed the
		// uplink counter below.
		byte[] target = null;
		Long totalUlACK = null;
		Long totalUlUNACK = null;

		if (message instanceof PSUplink) {
			PSUplink uplink = (PSUplink) message;
			target = uplink.getTarget();
		} else if ((message instanceof PSMessageDeviceStatus) && ((PSMessageDeviceStatus) message).isForEndDevice()) {
			PSMessageDeviceStatus ds = (PSMessageDeviceStatus) message;
			target = ds.getDeviceId();

			totalUlACK = ds.getTotalULACK();
			totalUlUNACK = ds.getTotalULUNACK();
		}

		// Devices already stored are left untouched, so the counter is seeded once, when a device
		// is first seen.
		if (target != null && !devicesStorage.deviceExists(target)) {
			// This is a new device, let's add it silently (without user interaction)
			devicesStorage.addDevice(target);

			UUEndDevice ed = devicesStorage.getDeviceForId(target);
			if (ed != null && totalUlACK != null && totalUlUNACK != null && ed != null) {
				// Seeds the counter with acknowledged plus unacknowledged uplinks; for example, 10
				// ACK and 3 UNACK give 13.
				ed.setUplinksCounter(totalUlACK + totalUlUNACK);
			}

		}
	}

	public ArrayList<FPGARegister> getFpgaRegisters() {
		return devicesStorage.getBaseStation().getRegisters();
	}

	/**
	 * Accepts data only when its length is exactly BYTES_FOR_FPGA_REGISTER times the register
	 * count; otherwise no register changes, a message goes to stderr and false is returned.
	 */
	public boolean setAllFPGARegisters(final byte[] data) {
		boolean success = false;

		if (data.length == FPGARegister.BYTES_FOR_FPGA_REGISTER * getFpgaRegisters().size()) {
			// No byte order is set, so each int is read big-endian, the ByteBuffer default.
			ByteBuffer buff = ByteBuffer.wrap(data);
			ArrayList<FPGARegister> registers = getFpgaRegisters();
			for (int i=0; i < registers.size(); i++) {
				// Registers are filled in list order, each from the next four bytes of the buffer.
				registers.get(i).setFrom32Bit(buff.getInt());
			}

			success = true;

		} else {
			System.err.println("Discard command response. Received " + data.length + " bytes instead of " + (FPGARegister.BYTES_FOR_FPGA_REGISTER * getFpgaRegisters().size()));
		}

		return success;
	}

	/**
	 * Restarts storage first, then optionally reapplies the indexes loaded by
	 * EndDeviceNameAndIdxManager.
	 */
	public synchronized void restart(boolean reloadIndexes, boolean createDevices) {
		devicesStorage.restart();

		if (reloadIndexes) {
			EndDeviceNameAndIdxManager edIdxManager = EndDeviceNameAndIdxManager.getInstance();
			// The max index is still -1 until a CSV load adds a row, so nothing is reapplied then;
			// otherwise it is passed on as the start index.
			if (edIdxManager.getMaxIndex() >= 0) {
				setIdxForEds(edIdxManager.getDevicesAndIndexes(), edIdxManager.getMaxIndex(), createDevices);
			}
		}
	}

	public int getLastChannelSet() {
		return devicesStorage.getBaseStation().getChannel();
	}

	/**
	 * Stores the value as the base station's channel, which getLastChannelSet reads back.
	 */
	public void setBaseFrequency(int channel) {
		devicesStorage.getBaseStation().setChannel(channel);
	}

	public List<Integer> getBlacklistedChannels() {
		return devicesStorage.getBaseStation().getBlacklistedChannels();
	}

	public boolean addBlacklistedChannel(int channel) {
		return devicesStorage.getBaseStation().addBlacklistedChannel(channel);
	}

	public void removeBlacklistedChannel(int channel) {
		devicesStorage.getBaseStation().removeBlacklistedChannel(channel);
	}

	public void clearBlacklistedChannels() {
		devicesStorage.getBaseStation().clearBlacklistedChannels();
	}

	public boolean isChannelBlacklisted(int channel) {
		return devicesStorage.getBaseStation().isChannelBlacklisted(channel);
	}

	public synchronized void addDevicesToMulticastGroup(int groupId, List<byte[]> devices, List<Byte> status) {
		devicesStorage.updateDevicesInMulticastGroup(groupId, devices, status);
	}

	public synchronized void removeDevicesFromMulticastGroup(int groupId, List<byte[]> devices) {
		devicesStorage.removeDevicesFromMulticastGroup(groupId, devices);
	}

	public synchronized Map<Integer, MulticastGroup> getMulticastGroups() {
		return devicesStorage.getMulticastGroups();
	}

	public synchronized boolean multicastGroupExists(int groupId) {
		return devicesStorage.multicastGroupExists(groupId);
	}

	public synchronized boolean addMulticastGroup(MulticastGroup mcg) {
		return devicesStorage.addMulticastGroup(mcg);
	}

	public UUSIB0 getSIB() {
		return devicesStorage.getSib();
	}

	public void setSIB(UUSIB0 sib) {
		devicesStorage.setSib(sib);
	}

	public void setBSParameterValue(int paramIdx, Long value) {
		devicesStorage.setBSParameterValue(paramIdx, value);
	}

	public ArrayList<BSParameter> getBSParameters() {
		return devicesStorage.getBSParameters();
	}

	public BSParameter getBSParameterForIdx(int paramIdx) {
		return devicesStorage.getBSParameterForIdx(paramIdx);
	}

	public void setSDRParameterValue(int sdrParaId, String value) {
		devicesStorage.setSDRParameterValue(sdrParaId, value);
	}

	public Collection<SDRParameter> getSDRParameters() {
		return devicesStorage.getSDRParameters();
	}

	public SDRParameter getSDRParameterForId(int paramId) {
		return devicesStorage.getSDRParameterForId(paramId);
	}

	public byte[] getBaseStationId() {
		return devicesStorage.getBsid();
	}


	/**
	 * Unlike addMulticastGroups, this replacement of all groups does not take the controller lock.
	 */
	public void setMulticastGroups(Map<Integer, List<byte[]>> multicastGroups, Map<Integer, List<Byte>> status) {
		devicesStorage.setMulticastGroups(multicastGroups, status);
	}


	public synchronized void addMulticastGroups(Map<Integer, List<byte[]>> multicastGroups, Map<Integer, List<Byte>> status) {
		devicesStorage.addMulticastGroups(multicastGroups, status);
	}

	public synchronized boolean setScheduleTransferForDevice(byte[] uuid, byte flag, int window, int interval) {
		return devicesStorage.setScheduleTransferForDevice(uuid, flag, window, interval);
	}

	public void setRunMode(Integer runMode) {
		devicesStorage.setRunMode(runMode);
	}

	public Integer getRunMode() {
		return devicesStorage.getRunMode();
	}

	public synchronized UUEndDevice getDeviceForId(byte[] uuid) {
		return devicesStorage.getDeviceForId(uuid);
	}

	public synchronized byte[] getBsVersion() {
		return devicesStorage.getBsVersion();
	}

	public synchronized Date getBsBuildDate() {
		return devicesStorage.getBsBuildDate();
	}

	public synchronized Collection<UUEndDevice> getDevices() {
		return devicesStorage.getDevices();
	}

	public synchronized void clearDevices() {
		devicesStorage.clearDevices();
	}

	/**
	 * Does nothing while monitoring is disabled. The manager is built once, with its default
	 * inactive time and ping timeout and a reference to the MessageController.
	 */
	public synchronized void startTrackingInactiveDevices(final MessageController mc) {
		if (enableInactiveDevicesMonitoring.get()) {
			// Lazy creation of Inactive Devices Manager or recreate thread if it was previously stopped
			if (inactiveDevicesManager == null) {
				inactiveDevicesManager = new InactiveDevicesManager(InactiveDevicesManager.DEFAULT_INACTIVE_TIME, InactiveDevicesManager.DEFAULT_PING_TIMEOUT, this, mc);
			}

			// If not running do start, otherwise there is nothing to do
			if (! inactiveDevicesManager.isRunning()) {
				// A Thread can't be restarted, so each start wraps the same manager in a new
				// Thread.
				Thread t = new Thread(inactiveDevicesManager);
				t.start();
			}
		}
	}

	public synchronized void stopTrackingInactiveDevices() {
		// Only a running manager is asked to stop; the object itself is kept for a later start.
		if (inactiveDevicesManager != null && inactiveDevicesManager.isRunning()) {
			inactiveDevicesManager.stop();
		}
	}

	/**
	 * Disabling stops a running manager first; enabling only sets the flag, and monitoring begins
	 * only on a later startTrackingInactiveDevices call.
	 */
	public synchronized void setEnableInactiveDevicesMonitoring(boolean enable) {
		// Stop monitoring if previously enabled
		if (! enable) {
			stopTrackingInactiveDevices();
		}

		enableInactiveDevicesMonitoring.set(enable);
	}

	public synchronized boolean isInactiveDevicesMonitoringEnabled() {
		return enableInactiveDevicesMonitoring.get();
	}

	/**
	 * Returns null until the manager exists. The matching setters return false in that case and
	 * the value is dropped, so true means it reached the manager.
	 */
	public Long getInactiveDevicesPingTimeout() {
		Long result = null;

		if (inactiveDevicesManager != null) {
			result = inactiveDevicesManager.getPingTimeout();
		}

		return result;
	}

	public boolean setInactiveDevicesPingTimeout(final long pingTimeout) {
		boolean result = false;
		if (inactiveDevicesManager != null) {
			inactiveDevicesManager.setPingTimeout(pingTimeout);
			result = true;
		}

		return result;
	}

	public Long getInactiveDevicesCheckPeriod() {
		Long result = null;

		if (inactiveDevicesManager!= null) {
			result = inactiveDevicesManager.getCheckPeriod();
		}

		return result;
	}

	public boolean setInactiveDevicesCheckPeriod(final long checkPeriod) {
		boolean result = false;

		if (inactiveDevicesManager != null) {
			inactiveDevicesManager.setCheckPeriod(checkPeriod);
			result = true;
		}

		return result;
	}

	public Long getInactiveDevicesInactivePeriod() {
		Long result = null;

		if (inactiveDevicesManager != null) {
			result = inactiveDevicesManager.getInactivePeriod();
		}

		return result;
	}

	public boolean setInactiveDevicesInactivePeriod(final long period) {
		boolean result = false;

		if (inactiveDevicesManager != null) {
			inactiveDevicesManager.setInactivePeriod(period);
			result = true;
		}

		return result;
	}

	public synchronized PSPong getLastPongForDevice(final byte[] uueid) {
		return devicesStorage.getLastPongForDevice(uueid);
	}

	public synchronized void setLastPongForDevice(final PSPong lastPong) {
		devicesStorage.setLastPongForDevice(lastPong);
	}

	public PingManager getPingManager() {
		return pingManager;
	}

	public long getNextPingId() {
		return pingManager.getNextPingId();
	}

	public void addPong(final PSPong pong) {
		pingManager.addPong(pong);
	}

	public void addPing(final PSCommandPingEndDevice ping) {
		pingManager.addPing(ping);
	}
	
	public synchronized void addUplinkToDevice(final PSUplink uplink) {
		devicesStorage.addUplinkToDevice(uplink);
	}

	public synchronized void addDownlinkToDevice(final PSDownlink downlink) {
		devicesStorage.addDownlinkToDevice(downlink);
	}
	
	public synchronized void setBsid(final byte[] bsid) {
		devicesStorage.setBsid(bsid);
	}
	
	/**
	 * Both overloads forward every field to storage; the second one also passes joinFoi.
	 */
	public synchronized void setEndDeviceStatus(byte[] uuid, byte status, Date timeStamp, short rssi, Date lastActivity, 
			Date dateConnected, Long totalUplinksUNACK, Long totalUplinksACK, byte deviceType, byte[] firmwareVersion) {
		devicesStorage.setEndDeviceStatus(uuid, status, timeStamp, rssi, lastActivity, dateConnected, totalUplinksUNACK, totalUplinksACK, deviceType, firmwareVersion);
	}
	
	public synchronized void setEndDeviceStatus(byte[] uuid, byte status, Date timeStamp, short rssi, Date lastActivity, 
			Date dateConnected, Long totalUplinksUNACK, Long totalUplinksACK, byte deviceType, byte[] firmwareVersion, Long joinFoi) {
		devicesStorage.setEndDeviceStatus(uuid, status, timeStamp, rssi, lastActivity, dateConnected, totalUplinksUNACK, totalUplinksACK, deviceType, firmwareVersion, joinFoi);
	}
	
	public synchronized void setBsVersionAndBuildDate(byte[] version, String strDate) {
		devicesStorage.setBsVersionAndBuildDate(version, strDate);
	}

	public synchronized int getNumEndDevices() {
		return devicesStorage.getNumEndDevices();
	}

	public synchronized void setNumEndDevices(final int numEDs) {
		devicesStorage.setNumEndDevices(numEDs);
	}
}
