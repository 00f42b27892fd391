/*
 * Models one end device known to the base station, identified by its uuid bytes, with traffic
 * counters, timestamps, RSSI readings, a status code, a display name, MCS and schedule-transfer
 * settings, firmware text and a join value. incrementUplinks and incrementDownlinks take uplink
 * and downlink messages, bump the counters and copy timestamps (and, for uplinks, RSSI) from them.
 * setStatus and incrementUplinks also stamp lastActivity with the local clock. Identity rests only
 * on the uuid, through equals and hashCode, and the display name defaults to the hex form of that
 * uuid. Every instance method other than equals and hashCode synchronizes on the instance.
 */
package bratatix.wp.model.devices;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import bratatix.utils.DatatypeConverter;
import bratatix.wp.model.devices.mcs.MCSSetting;
import bratatix.wp.model.messages.PSDownlink;
import bratatix.wp.model.messages.PSPong;
import bratatix.wp.model.messages.PSUplink;

public class UUEndDevice {
	
	public final static short DEVICE_NO_RSSI = Short.MAX_VALUE;
	public final static int MAX_MTU =  4096;
	public final static int MIN_MTU = 0;
	public static final byte STATUS_NONE = 0;
	public static final byte STATUS_REGISTERING = 1;
	public static final byte STATUS_CONNECTED = 2;
	public static final byte STATUS_DISCONNECTED = 3;
	public static final byte STATUS_NOT_PROVISIONED = 4;
	public static final byte STATUS_NOT_FOUND = 5;
	public static final byte STATUS_REGISTERED = 6;
	public static final byte STATUS_REJECTED = 7;
	public static final byte STATUS_INACTIVE = -2;
	public static final byte STATUS_UNDEFINED = -1;
	
	/**
	 * Display names for the status codes. STATUS_UNDEFINED has no entry, so getStringForStatus
	 * falls back to printing its number.
	 */
	private static final Map<Byte, String> STATUS_NAMES = new HashMap<Byte, String>();
	
	static {
		STATUS_NAMES.put(STATUS_NONE, "Unknown");
		STATUS_NAMES.put(STATUS_REGISTERING, "Registering");
		STATUS_NAMES.put(STATUS_CONNECTED, "Connected");
		STATUS_NAMES.put(STATUS_DISCONNECTED, "Disconnected");
		STATUS_NAMES.put(STATUS_NOT_PROVISIONED, "Not Provisioned");
		STATUS_NAMES.put(STATUS_NOT_FOUND, "Not Found");
		STATUS_NAMES.put(STATUS_REGISTERED, "Registered");
		STATUS_NAMES.put(STATUS_REJECTED, "Rejected");
		STATUS_NAMES.put(STATUS_INACTIVE, "Innactive");
	}
	
	private final byte[] uuid;
	
	private Date dateAdded;
	
	private Date dateConnected;
	
	private long uplinksCounter;
	private long downlinksCounter;
	private Date lastUplink;
	private Date lastDownlink;
	private Date lastActivity;
	
	private byte status;
	
	private String name;
	
	
	
	private long totalUlsACK;
	private long totalUlsUNACK;
	
	private ScheduleTransferConfig scheduleTransferConfig;
	private int idx;



	private Short registrationRssi, lastUplinkRssi;

	
	private boolean userCreated;
	
	private MCSSetting mcsSettings;
	
	private PSPong lastPong;
	
	private String endDeviceType, firmwareVersion;
	
	private Long joinFoi;

	/**
	 * The name starts as getUUIDString(), so the uuid's hex text must have at least 17 characters
	 * or substring throws here. Dates, RSSI, MCS settings, type, firmware and join value start
	 * null, and status starts at STATUS_NONE.
	 */
	public UUEndDevice(byte[] uuid, 
			  int idx) {
		this.uuid = uuid;
		this.dateAdded = null;
		this.uplinksCounter = 0;
		this.downlinksCounter = 0;
		this.totalUlsACK = 0;
		this.totalUlsUNACK = 0;
		this.lastUplink = null;
		this.lastDownlink = null;
		this.status = STATUS_NONE;
		this.idx = idx;
		this.registrationRssi = null;
		this.lastUplinkRssi = null;
		this.name = getUUIDString();
		this.setUserCreated(false);
		this.lastActivity = null;
		this.mcsSettings = null;
		this.endDeviceType = null;
		this.firmwareVersion = null;
		this.joinFoi = null;
	}

	/**
	 * Hashes the uuid contents to match equals, so devices with the same uuid collide as keys in
	 * hash maps and sets.
	 */
	@Override
	public int hashCode() {
		return Arrays.hashCode(this.uuid);
	}

	@Override
	public boolean equals(Object obj) {
		// Safe checks
		if(obj == null) return false; 
		// isAssignableFrom also accepts subclasses, so any UUEndDevice subtype with the same uuid
		// bytes compares equal.
		if(!UUEndDevice.class.isAssignableFrom(obj.getClass())) return false;
		
		
		UUEndDevice other = (UUEndDevice)obj;
		return Arrays.equals(this.uuid, other.getUuid());
	}

	
	/**
	 * lastUplink takes the message's creation date while lastActivity takes the local clock. When
	 * the uplink carries no RSSI, the previous lastUplinkRssi is kept; otherwise the value is
	 * narrowed to short.
	 */
	public synchronized void incrementUplinks(PSUplink uplink) {
		
		this.uplinksCounter += 1;
		this.lastUplink = uplink.getCreationDate();
		this.lastActivity = Calendar.getInstance().getTime();
		
		if(uplink.getRssi() != null) {
			this.lastUplinkRssi = uplink.getRssi().shortValue();
		}
		
	}

	
	/**
	 * Unlike incrementUplinks, this leaves lastActivity and RSSI untouched.
	 */
	public synchronized void incrementDownlinks(PSDownlink downlink) {
		this.downlinksCounter += 1;
		this.lastDownlink = downlink.getTimestamp();
	}
	
	
	/**
	 * Returns the internal array, not a copy, so changing its contents changes equals and hashCode
	 * for this device.
	 */
	public synchronized byte[] getUuid() {
		return this.uuid;
	}

	
	public synchronized Date getDateAdded() {
		return this.dateAdded;
	}
	
	
	public synchronized void setDateAdded(Date dateAdded) {
		this.dateAdded = dateAdded;
	}

	
	public synchronized Date getLastUplinkDate() {
		return lastUplink;
	}
	
	
	public synchronized Date getLastDownlinkDate() {
		return lastDownlink;
	}


	public synchronized long getUplinksCounter() {
		return uplinksCounter;
	}


	
	public synchronized void setUplinksCounter(long uplinksCounter) {
		this.uplinksCounter = uplinksCounter;
	}


	public synchronized long getDownlinksCounter() {
		return downlinksCounter;
	}
	
	/**
	 * Drops the first 17 characters of the hex text. Text shorter than 17 characters makes
	 * substring throw StringIndexOutOfBoundsException.
	 */
	public synchronized String getUUIDString() {
		return  DatatypeConverter.printHexBinary(uuid).substring(17);
	}

	public final static synchronized String getStringForUUIDString(byte[] uuid) {
		return  DatatypeConverter.printHexBinary(uuid).substring(17);
	}
	
	public synchronized String getStatusString() {
		
		return UUEndDevice.getStringForStatus(this.status);
		
	}

	
	/**
	 * Unknown codes print as their unsigned byte value: STATUS_UNDEFINED (-1) gives "255" and -3
	 * gives "253".
	 */
	public final static String getStringForStatus(Byte status) {
		String statusStr = UUEndDevice.STATUS_NAMES.get(status);
		
		if(statusStr == null) {
			statusStr = Integer.toString(0xFF & status);
		}
		
		return statusStr;
	}
	
	public synchronized byte getStatus() {
		return status;
	}

	
	/**
	 * Any status except STATUS_INACTIVE counts as activity and stamps lastActivity with the
	 * current time, so marking a device inactive keeps the time it was last active.
	 */
	public synchronized void setStatus(byte status) {
		this.status = status;
		if(status != UUEndDevice.STATUS_INACTIVE) {
			this.lastActivity = Calendar.getInstance().getTime();
		}
	}


	public synchronized ScheduleTransferConfig getScheduleTransferConfig() {
		return scheduleTransferConfig;
	}
	
	
	/**
	 * Builds a new config and stores it only if its setStatus accepts the flag, window and
	 * interval; on rejection the previous config stays and false is returned.
	 */
	public synchronized boolean setScheduleTransferConfig(byte flag, 
			int window, 
			int interval	) {
		boolean valid = false;
		
		ScheduleTransferConfig sct = new ScheduleTransferConfig();
		valid = sct.setStatus(flag, window, interval);
		if(valid) {
			this.scheduleTransferConfig = sct;
		}
		
		return valid;
	}


	public synchronized int getIdx() {
		return idx;
	}
	
	
	public synchronized Short getRegistrationRssi() {
		return registrationRssi;
	}


	public synchronized void setRegistrationRssi(Short registrationRssi) {
		this.registrationRssi = registrationRssi;
	}


	public synchronized Short getLastUplinkRssi() {
		return lastUplinkRssi;
	}


	public synchronized void setLastUplinkRssi(Short lastUplinkRssi) {
		this.lastUplinkRssi = lastUplinkRssi;
	}


	public synchronized String getName() {
		return name;
	}


	public synchronized void setName(String name) {
		this.name = name;
	}


	@Override
	public synchronized  String toString() {
		// While the name is still the default uuid text, it is printed once; otherwise the result
		// is "name (uuid)".
		if(this.getName().compareTo(this.getUUIDString()) == 0)
			return this.getName();
		
		return this.getName() + " ("+ this.getUUIDString()+")";
	}


	public synchronized  boolean isUserCreated() {
		return userCreated;
	}


	public synchronized void setUserCreated(boolean userCreated) {
		this.userCreated = userCreated;
	}


	public synchronized  Date getLastActivity() {
		return lastActivity;
	}


	public synchronized void setLastActivity(Date lastAct) {
		this.lastActivity = lastAct;
	}


	public synchronized Date getDateConnected() {
		return dateConnected;
	}


	public synchronized  void setDateConnected(Date dateConnected) {
		this.dateConnected = dateConnected;
	}


	public synchronized long getTotalUlsACK() {
		return totalUlsACK;
	}


	public synchronized void setTotalUlsACK(long totalUlsACK) {
		this.totalUlsACK = totalUlsACK;
	}


	public synchronized long getTotalUlsUNACK() {
		return totalUlsUNACK;
	}


	public synchronized void setTotalUlsUNACK(long totalUlsUNACK) {
		this.totalUlsUNACK = totalUlsUNACK;
	}


	public synchronized MCSSetting getMCSSetting() {
		return mcsSettings;
	}


	/**
	 * Creates the MCS holder on first use. The argument order here is uplink then downlink, while
	 * setMCSValues takes downlink first.
	 */
	public synchronized void setMCSFlags(short uplinkMCSFlags, short downlinkMCSFlags) 
	{
		if(this.mcsSettings == null) 
		{
			this.mcsSettings = new MCSSetting();
		}
		
		this.mcsSettings.setDownlinkMcsFlags(downlinkMCSFlags);
		this.mcsSettings.setUplinkMcsFlags(uplinkMCSFlags);
	}
	
	
	/**
	 * Shares the holder that setMCSFlags may have created, so flags and current values accumulate
	 * in one MCSSetting.
	 */
	public synchronized  void setMCSValues(byte downlinkMCSValue, byte uplinkMCSValue, byte uplinkMCSValueNB) 
	{
		if(this.mcsSettings == null) 
		{
			this.mcsSettings = new MCSSetting();
		}
		
		
		this.mcsSettings.setCurrentDownlinkMcsValue(downlinkMCSValue);
		this.mcsSettings.setCurrentUplinkMcsValue(uplinkMCSValue);
		this.mcsSettings.setCurrentUplinkMcsValueNB(uplinkMCSValueNB);
		
	}


	public synchronized PSPong getLastPong() {
		return lastPong;
	}


	public synchronized void setLastPong(PSPong lastPong) {
		this.lastPong = lastPong;
	}

	public synchronized void setEndDeviceType(String endDeviceType){
		this.endDeviceType = endDeviceType;
	}

	public synchronized String getEndDeviceType(){
		return this.endDeviceType;
	}

	public synchronized String getFirmwareVersion(){
		return this.firmwareVersion;
	}

	/**
	 * Joins the bytes with dots as signed decimals: {1, 2, 10} gives "1.2.10", a byte 0xFF prints
	 * as -1, and an empty array gives an empty string.
	 */
	public synchronized void setFirmwareVersion(byte[] firmwareVersion){
		this.firmwareVersion = "";
		for(int i =0; i< firmwareVersion.length; i++){

			if(this.firmwareVersion.length()!= 0){
				this.firmwareVersion += ".";
			}
			this.firmwareVersion += firmwareVersion[i];

			

		}

	}

	
	public synchronized void setJoinFoi(long joinFoi) {
		this.joinFoi = joinFoi;
	}

	public synchronized Long getJoinFoi(){
		return this.joinFoi;
	}
	

}
