/*
 * Holds the shared model of one base station and the end devices, multicast groups, SIB0 and SDR
 * parameters seen through it, and tells registered DevicesObserver instances when it changes. One
 * instance is built lazily through the holder class. Both the constructor and restart run setUp,
 * which gets register, base-station and SDR parameter factories from UserManager.getInstance() and
 * loads their data. Most methods are synchronized on the instance and call observers while holding
 * that lock, so callbacks run on the caller's thread. End devices get an index from a
 * UUID-to-index table that outlives removal.
 */
package bratatix.wp.model.devices;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import bratatix.utils.DatatypeConverter;
import bratatix.wp.controller.DevicesObserver;
import bratatix.wp.controller.EndDeviceNameAndIdxManager;
import bratatix.wp.controller.UserManager;
import bratatix.wp.model.bsparameters.BSParameter;
import bratatix.wp.model.bsparameters.BSParameterFactory;
import bratatix.wp.model.fpga.FPGARegisterFactory;
import bratatix.wp.model.messages.PSDownlink;
import bratatix.wp.model.messages.PSPong;
import bratatix.wp.model.messages.PSUplink;
import bratatix.wp.model.sdr.SDRParameter;
import bratatix.wp.model.sdr.SDRParameterFactory;
import bratatix.wp.view.DisplayConstants;

public class DevicesStorage {
	
	
	private UUBaseStation baseStation;
	/**
	 * End devices in insertion order, keyed by the string UUEndDevice.getStringForUUIDString
	 * builds from the UUID bytes; every lookup by UUID goes through that same conversion.
	 */
	private LinkedHashMap<String, UUEndDevice> devices;
	private Map<Integer, MulticastGroup> multicastGroups;
	/**
	 * Initialized at declaration, so the list already exists when the constructor's setUp notifies
	 * through setSDRParameters; restart keeps it, so observers stay registered across a restart.
	 */
	private List<DevicesObserver> observers = new LinkedList<DevicesObserver>();
	private LinkedHashMap<Integer, SDRParameter> sdrParameters;
	private UUSIB0 sib0;
	/**
	 * Next index to give an unseen UUID; setUp resets it to zero and setIdxForEds moves it.
	 */
	private int edIdxCounter;
	/**
	 * Index given to each UUID, keyed by its hex string; removing a device leaves its entry here,
	 * so a device that comes back gets its old index.
	 */
	private Map<String, Integer> devicesIndexes;
	
	
	/**
	 * deviceType codes understood by setEndDeviceStatus; any other value leaves the device type
	 * unchanged.
	 */
	public static final byte DEVICE_TYPE_ED = 0;
	public static final byte DEVICE_TYPE_FOREIGN_ED = 100;
	
	private DevicesStorage() {
		setUp();
	}
	
	public synchronized void restart() {
		setUp();
		notifyObserversDevicesCleared();
	}
	
	/**
	 * On restart the existing base station object is reused, but the device, multicast group and
	 * SDR maps and the index table are replaced, so maps or views obtained earlier from
	 * getMulticastGroups or getSDRParameters no longer follow this storage. SIB0 is reset to an
	 * all-zero one.
	 */
	private synchronized void setUp() {
		if (baseStation == null) {
			baseStation = new UUBaseStation();
		} else {
			baseStation.restart();
		}
		
		FPGARegisterFactory factory = UserManager.getInstance().getFpgaRegisterFactory();
		baseStation.setRegisters(factory.loadRegisters());
		
		BSParameterFactory bsParamFactory = UserManager.getInstance().getBsParamFactory();
		baseStation.setBsParameters(bsParamFactory.loadBSParameters(BSParameterFactory.KEY_BS_PARAMETERS));
		
		devices = new LinkedHashMap<String, UUEndDevice>();
		multicastGroups = new HashMap<Integer, MulticastGroup>();
		sdrParameters = new LinkedHashMap<Integer, SDRParameter>();
		sib0 = new UUSIB0((short)0, (short)0, (short)0, (short)0, null);
		SDRParameterFactory sdrFactory = UserManager.getInstance().getSdrParameterFactory();
		setSDRParameters(sdrFactory.loadSDRParameters());
		
		edIdxCounter = 0;
		devicesIndexes = new HashMap<String, Integer>();
	}
	
	
	/**
	 * Empties only the device map: indexes, multicast groups and observers are kept, and no
	 * observer is told.
	 */
	public synchronized void clearDevices() {
		devices.clear();
	}
	
	/**
	 * Initialization-on-demand holder: the JVM builds INSTANCE once, on the first getInstance
	 * call, without extra locking.
	 */
	private static class Holder 
    { 
        static final DevicesStorage INSTANCE = new DevicesStorage(); 
    } 
  
    public static DevicesStorage getInstance() 
    { 
        return Holder.INSTANCE; 
    } 
    
    public synchronized UUBaseStation getBaseStation() {
		return baseStation;
	}
	
	public synchronized byte[] getBsid() {
		return baseStation.getBsid();
	}
	
	public synchronized void setBsid(byte[] bsid) {
		baseStation.setBsid(bsid);
		notifyObservers();
	}
	
	/**
	 * Returns a snapshot copy, so callers can iterate while devices are added or removed.
	 */
	public synchronized Collection<UUEndDevice> getDevices() {
		return new LinkedList<UUEndDevice>(devices.values());
	}
	
	public synchronized UUEndDevice getDeviceForId(byte[] uuid) {
		return devices.get(UUEndDevice.getStringForUUIDString(uuid));
	}
	
	public synchronized boolean deviceExists(byte[] uuid) {
		return getDeviceForId(uuid) != null;
	}
	
	/**
	 * Runs under the lock held by addDevice. Example: the first two new UUIDs get 0 and 1; if the
	 * first is removed and added again it finds 0 rather than taking 2.
	 */
	private int getIdxForEDtoAdd(byte[] uuid) {
		String strUuid = DatatypeConverter.printHexBinary(uuid);
		Integer idx = devicesIndexes.get(strUuid);
		if (idx == null) {
			idx = edIdxCounter++;
			devicesIndexes.put(strUuid, idx);
		}
		return idx;
	}
	
	/**
	 * Merges an external UUID-to-index table into the local one. Local UUIDs missing from edsIndx
	 * are renumbered from startIdx + 1, or from 0 when startIdx is negative, in HashMap iteration
	 * order; the counter moves past them, then edsIndx entries are copied in. Example: startIdx 4
	 * with two local-only UUIDs gives them 5 and 6, and the next new UUID gets 7. Existing
	 * UUEndDevice objects are not touched here.
	 */
	public void setIdxForEds(Map<String, Integer> edsIndx, int startIdx) {
		int idxOffset = (startIdx >= 0? startIdx + 1:0);
		for (Map.Entry<String, Integer> entry : devicesIndexes.entrySet()) {
			if (!edsIndx.containsKey(entry.getKey())) {
				entry.setValue(idxOffset);
				idxOffset ++;
			}
		}
		if (idxOffset >= 0) {
			edIdxCounter = idxOffset;
		}
		devicesIndexes.putAll(edsIndx);
	}
	
	/**
	 * Returns the new device, or null if the UUID is already present, in which case nothing
	 * changes and no observer is told. A stored name, looked up by hex UUID, is applied before
	 * observers get deviceAdded.
	 */
	public synchronized UUEndDevice addDevice(byte[] uuid) {
		if (getDeviceForId(uuid) == null) {
			UUEndDevice endDevice = new UUEndDevice(uuid, getIdxForEDtoAdd(uuid));
			devices.put(UUEndDevice.getStringForUUIDString(uuid), endDevice);
			String name = EndDeviceNameAndIdxManager.getInstance().getNameForUUID(DatatypeConverter.printHexBinary(uuid));
			if (name != null){
				endDevice.setName(name);
			}
			notifyObserversDeviceAdded(endDevice);
			return endDevice;
		}
		return null;
	}
	
	/**
	 * Same as the full overload with a null joinFoi, so the join value is left as it was.
	 */
	public synchronized void setEndDeviceStatus(
					byte[] uuid, 
					byte status, 
					Date timeStamp, 
					short rssi, 
					Date lastActivity, 
					Date dateConnected, 
					Long totalUplinksUNACK, 
					Long totalUplinksACK, 
					byte deviceType, 
					byte[] firmwareVersion) {
		
		setEndDeviceStatus(uuid, status, timeStamp, rssi, lastActivity, dateConnected, 
				totalUplinksUNACK, totalUplinksACK, deviceType, firmwareVersion, null);
	}

	/**
	 * Updates a known device; an unknown UUID is ignored without notification. Status is always
	 * written, while each null argument, or an rssi equal to UUEndDevice.DEVICE_NO_RSSI, keeps the
	 * current value, so callers can send partial updates. timeStamp is stored as the device's
	 * added date.
	 */
	public synchronized void setEndDeviceStatus(
					byte[] uuid, 
					byte status, 
					Date timeStamp, 
					short rssi, 
					Date lastActivity, 
					Date dateConnected, 
					Long totalUplinksUNACK, 
					Long totalUplinksACK, 
					byte deviceType, 
					byte[] firmwareVersion,
					Long joinFoi) {
		
		//Look for end device and update it
		UUEndDevice device = getDeviceForId(uuid);
		if (device != null) {
			device.setStatus(status);
			if (timeStamp != null) {
				device.setDateAdded(timeStamp);
			}
			if (rssi != UUEndDevice.DEVICE_NO_RSSI) {
				device.setRegistrationRssi(rssi);
			}
			if (lastActivity != null) {
				device.setLastActivity(lastActivity);
			}
			if (dateConnected != null) {
				device.setDateConnected(dateConnected);
			}
			if (totalUplinksACK != null) {
				device.setTotalUlsACK(totalUplinksACK);
			}
			if (totalUplinksUNACK != null) {
				device.setTotalUlsUNACK(totalUplinksUNACK);
			}
			if (firmwareVersion != null) {
				device.setFirmwareVersion(firmwareVersion);
			}
			if (joinFoi != null) {
				device.setJoinFoi(joinFoi);
			}
			if (deviceType == DEVICE_TYPE_ED) {
				device.setEndDeviceType("ED");
			} else if (deviceType == DEVICE_TYPE_FOREIGN_ED) {
				device.setEndDeviceType("ForeignED");
			}
			notifyObservers();
		}
	}
	
	/**
	 * Observers get deviceRemoved whether or not the key was present; the device's index stays in
	 * devicesIndexes.
	 */
	public synchronized void removeEndDevice(UUEndDevice endDevice) {
		devices.remove(UUEndDevice.getStringForUUIDString(endDevice.getUuid()));
		notifyObserversDeviceRemoved(endDevice);
	}
	
	/**
	 * Returns false for an unknown UUID or a config the device rejects; observers are told only on
	 * success.
	 */
	public synchronized boolean setScheduleTransferForDevice(byte[] uuid, byte flag, int window, int interval) {
		boolean valid = false;
		UUEndDevice device = getDeviceForId(uuid);
		if (device != null) {
			valid = device.setScheduleTransferConfig(flag, window, interval);
			if (valid) {
				notifyObservers();
			}
		}
		return valid;
	}
	
	/**
	 * Uplinks for UUIDs not in the map are dropped without creating a device, unlike
	 * updateDevicesInMulticastGroup. The uplink is linked back to its device.
	 */
	public synchronized void addUplinkToDevice(PSUplink uplink) {
		UUEndDevice device = getDeviceForId(uplink.getTarget());
		if (device != null) {
			device.incrementUplinks(uplink);
			uplink.setEndDevice(device);
			notifyObservers();
		}
	}
	
	/**
	 * Same rule as addUplinkToDevice, for downlinks.
	 */
	public synchronized void addDownlinkToDevice(PSDownlink downlink) {
		UUEndDevice device = getDeviceForId(downlink.getTarget());
		if (device != null) {
			device.incrementDownlinks(downlink);
			downlink.setEndDevice(device);
			notifyObservers();
		}
	}
	
	/**
	 * Creates the group on first use and adds any unknown UUID as a device, which fires
	 * deviceAdded. With a status list, entry i applies to UUID i: MCG_STATUS_LEFT removes the
	 * member and any other value adds or updates it. Without one, each UUID is added or reset to
	 * MCG_STATUS_UNKNOWN.
	 */
	public synchronized void updateDevicesInMulticastGroup(int groupId, List<byte[]> devices, List<Byte> status) {
		if (status != null && (status.size() != devices.size())) {
			//UUEndDevices and status list must be the same size 
			throw new IllegalArgumentException();
		}
		MulticastGroup mcg = null;
		if (!multicastGroups.containsKey(groupId)) {
			mcg = new MulticastGroup((short)groupId);
			multicastGroups.put(groupId, mcg);
		} else {
			mcg = multicastGroups.get(groupId);
		}
		byte[] uuid = null;
		for (int i = 0; i < devices.size(); i++) {
			uuid = devices.get(i);
			UUEndDevice ed = getDeviceForId(uuid);
			if (ed == null) {
				ed = addDevice(uuid);
			}
			if (status != null) {
				if (status.get(i) == MulticastGroup.MCG_STATUS_LEFT) {
					mcg.removeED(ed);
				} else {
					mcg.addOrUpdateED(ed, status.get(i));
				}
			} else {
				mcg.addED(ed);
			}
		}
		notifyObservers();
	}
	
	/**
	 * Unknown UUIDs are skipped; for an unknown group nothing happens and no observer is told.
	 */
	public synchronized void removeDevicesFromMulticastGroup(int groupId, List<byte[]> devices) {
		if (multicastGroups.containsKey(groupId)) {
			MulticastGroup mcg = multicastGroups.get(groupId);
			for (byte[] uuid : devices) {
				UUEndDevice ed = getDeviceForId(uuid);
				if (ed != null) {
					mcg.removeED(ed);
				}
			}
			notifyObservers();
		}
	}
	
	/**
	 * Replaces every group with newly built MulticastGroup objects, so group objects held from
	 * before are no longer in the map.
	 */
	public synchronized void setMulticastGroups(Map<Integer, List<byte[]>> multicastGroups, Map<Integer, List<Byte>> status ) {
		clearMulticastGroups();
		addMulticastGroups(multicastGroups, status);
	}
	
	public synchronized void addMulticastGroups(Map<Integer, List<byte[]>> multicastGroups, Map<Integer, List<Byte>> status ) {
		for (Integer groupId : multicastGroups.keySet()) {
			// A group id missing from status gets null, so its members are added with unknown
			// status.
			updateDevicesInMulticastGroup(groupId, multicastGroups.get(groupId), status.get(groupId));
		}
		// Observers are told once per group inside updateDevicesInMulticastGroup and once more
		// here.
		notifyObservers();
	}

	/**
	 * An existing group with the same id is kept; returns true only when mcg was stored. No
	 * observer is told.
	 */
	public synchronized boolean addMulticastGroup(MulticastGroup mcg) {
		boolean groupExists = multicastGroupExists(mcg.getGroupId());
		if (!groupExists) {
			multicastGroups.put(mcg.getGroupId(), mcg);
		}
		return !groupExists;
	}
	
	/**
	 * Returns the live map, not a copy, so changes made through it skip the lock and
	 * notifications.
	 */
	public synchronized Map<Integer, MulticastGroup> getMulticastGroups() {
		return multicastGroups;
	}
	
	public synchronized boolean multicastGroupExists(int groupId) {
		return multicastGroups.containsKey(groupId);
	}
	
	/**
	 * No notification here; setMulticastGroups relies on the add that follows to notify.
	 */
	public synchronized void clearMulticastGroups() {
		multicastGroups.clear();
	}
	
	private synchronized void notifyObservers() {
		for (DevicesObserver observer: observers) {
			observer.updateDevices();
		}
	}
	
	private synchronized void notifyObserversDevicesCleared() {
		for (DevicesObserver observer: observers) {
			observer.devicesCleared();
		}
	}
	
	private synchronized void notifyObserversDeviceAdded(UUEndDevice endDevice) {
		for (DevicesObserver observer: observers) {
			observer.deviceAdded(endDevice);
		}
	}
	
	private synchronized void notifyObserversDeviceRemoved(UUEndDevice endDevice) {
		for (DevicesObserver observer: observers) {
			observer.deviceRemoved(endDevice);
		}
	} 
	
	public synchronized void addObserver(DevicesObserver observer) {
		observers.add(observer);
	}
	
	public synchronized void removeObserver(DevicesObserver observer) {
		observers.remove(observer);
	}
	
	public synchronized UUSIB0 getSib() {
		return sib0;
	}
	
	public synchronized void setSib(UUSIB0 sib) {
		this.sib0 = sib;
		notifyObservers();
	}
	
	/**
	 * paramIdx is a position in the base station's ArrayList, so an index out of range throws from
	 * get; a null element is skipped without notification.
	 */
	public synchronized void setBSParameterValue(int paramIdx, Long value) {
		BSParameter param = baseStation.getBsParameters().get(paramIdx);
		if (param != null) {
			param.setValue(value);
			notifyObservers();
		}
	}
	
	public synchronized ArrayList<BSParameter> getBSParameters() {
		return baseStation.getBsParameters();
	}
	
	public synchronized BSParameter getBSParameterForIdx(int paramIdx) {
		return baseStation.getBsParameterAtIdx(paramIdx);
	}
	
	/**
	 * Merges by id: an id already present is replaced, other stored ids stay, and a later
	 * duplicate in the list wins.
	 */
	public synchronized void setSDRParameters(ArrayList<SDRParameter> sdrParameters) {
		for (SDRParameter sdrParameter: sdrParameters) {
			this.sdrParameters.put(sdrParameter.getId(), sdrParameter);
		}
		notifyObservers();
	}
	
	/**
	 * Unknown ids are ignored; the parameter converts the string itself.
	 */
	public synchronized void setSDRParameterValue(int sdrParaId, String value) {
		SDRParameter param = sdrParameters.get(sdrParaId);
		if (param != null) {
			param.setValueFromString(value);
			notifyObservers();
		}
	}
	
	/**
	 * Returns the map's live values view, not a copy.
	 */
	public synchronized Collection<SDRParameter> getSDRParameters() {
		return sdrParameters.values();
	}
	
	public synchronized SDRParameter getSDRParameterForId(int paramId) {
		return sdrParameters.get(paramId);
	}

	public synchronized Integer getRunMode() {
		return baseStation.getRunMode();
	}

	public synchronized void setRunMode(Integer runMode) {
		baseStation.setRunMode(runMode);
		notifyObservers();
	}

	public synchronized byte[] getBsVersion() {
		return baseStation.getVersion();
	}

	/**
	 * Unlike setRunMode, this and setBsBuildDate do not notify observers.
	 */
	public synchronized void setBsVersion(byte[] version) {
		baseStation.setVersion(version);
	}

	public synchronized void setBsBuildDate(Date date) {
		baseStation.setBuildDate(date);
	}

	public synchronized Date getBsBuildDate() {
		return baseStation.getBuildDate();
	}
	
	/**
	 * A null argument leaves the matching value as is; a date string the shared display format
	 * cannot parse after trimming is printed as a stack trace and the old date is kept.
	 */
	public synchronized void setBsVersionAndBuildDate(byte[] version, String strDate) {
		if (version != null) {
			setBsVersion(version);
		}
		if (strDate != null) {
			try {
				Date date = DisplayConstants.SIMPLE_DATE_FORMAT_YYYYMMDDTHHMMSS.parse(strDate.trim());
				setBsBuildDate(date);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Null when the device is unknown or has no pong stored.
	 */
	public synchronized  PSPong getLastPongForDevice(byte[] uueid) {
		PSPong pong = null;
		UUEndDevice ed = getDeviceForId(uueid);
		if (ed != null) {
			pong = ed.getLastPong();
		}
		return pong;
	}

	/**
	 * Pongs for unknown devices are dropped, and observers are not told.
	 */
	public synchronized  void setLastPongForDevice(PSPong lastPong) {
		UUEndDevice ed = getDeviceForId(lastPong.getUueid());
		if (ed != null) {
			ed.setLastPong(lastPong);
		}
	}

	/**
	 * Stored on the base station apart from the device map, so it need not equal
	 * getDevices().size().
	 */
	public synchronized  void setNumEndDevices(int numEDs) {
		baseStation.setNumEndDevices(numEDs);
	}

	public synchronized  int getNumEndDevices() {
		return baseStation.getNumEndDevices();
	}
	
	
}
