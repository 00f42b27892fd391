/*
 * Tracks the members of one multicast group and each member's join status, keeping members in
 * insertion order. A member reported as left is removed rather than stored, so the map only holds
 * the other four codes. getNameForStatus turns codes into display names.
 */
package bratatix.wp.model.devices;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class MulticastGroup {
	
	public static final byte MCG_STATUS_UNKNOWN = 0;
	public static final byte MCG_STATUS_JOINING = 1;
	public static final byte MCG_STATUS_JOINED = 2;
	public static final byte MCG_STATUS_LEAVING = 3;
	public static final byte MCG_STATUS_LEFT = 4;
	
	private static final Map<Byte, String> STATUS_NAMES = new HashMap<Byte, String>();  
	static {
		STATUS_NAMES.put(MCG_STATUS_UNKNOWN, "unknown");
		STATUS_NAMES.put(MCG_STATUS_JOINING, "joining");
		STATUS_NAMES.put(MCG_STATUS_JOINED, "joined");
		STATUS_NAMES.put(MCG_STATUS_LEAVING, "leaving");
		STATUS_NAMES.put(MCG_STATUS_LEFT, "left");
	} 
	
	
	private LinkedHashMap<UUEndDevice, Byte> devices;
	private int groupId;
	
	public MulticastGroup(int groupId) {
		this.groupId = groupId;
		devices = new LinkedHashMap<UUEndDevice, Byte>();
	}
	
	/**
	 * Returns whether ed was already a member; non-members are not added here, and MCG_STATUS_LEFT
	 * removes the member.
	 */
	public synchronized boolean setStatusForED(UUEndDevice ed, byte status) {
		boolean exists = deviceExists(ed);
		if (exists) {
			if (status == MCG_STATUS_LEFT) {
				removeED(ed);
			} else {
				devices.put(ed, status);
			}
		}
		return exists;
	}
	
	/**
	 * Adds ed when absent unless the status is MCG_STATUS_LEFT, so a leave for a non-member does
	 * nothing.
	 */
	public synchronized void addOrUpdateED(UUEndDevice ed, byte status) {
		boolean exists = setStatusForED(ed, status);
		if (!exists && (status != MCG_STATUS_LEFT)) {
			devices.put(ed, status);
		}
	}
	
	public synchronized void addED(UUEndDevice ed) {
		addOrUpdateED(ed, MCG_STATUS_UNKNOWN);
	}
	
	public synchronized void removeED(UUEndDevice ed) {
		devices.remove(ed);
	}
	
	public synchronized Byte getStatusForEd(UUEndDevice ed) {
		return devices.get(ed);
	}
	
	public synchronized boolean deviceExists(UUEndDevice ed) {
		return devices.containsKey(ed);
	}
	
	public synchronized boolean deviceExists(byte[] ed) {
		return false;
	}
	
	/**
	 * Copy, so callers cannot change membership through it.
	 */
	public synchronized LinkedHashMap<UUEndDevice, Byte> getDevices() {
		return new LinkedHashMap<UUEndDevice, Byte>(devices);
	}
	
	public int getGroupId() {
		return groupId;
	}
	
	public int getTotalDevices() {
		return devices.size();
	}
	
	/**
	 * Codes outside the five constants give an empty string.
	 */
	public static final String getNameForStatus(Byte status) {
		String statusName = STATUS_NAMES.get(status);
		if (statusName == null) {
			statusName = "";
		}
		return statusName;
	}
	
	/**
	 * Example: with members at joining, joined and joined, getStatusCount(MCG_STATUS_JOINED) is 2;
	 * MCG_STATUS_LEFT always counts 0.
	 */
	public long getStatusCount(byte status) {
		return devices.values().stream().filter(value -> value == status).count();
	}
	
}
