/*
 * Holds the in-memory state of one base station: an FPGA register list, a BS parameter list, the
 * current channel, a channel blacklist, run mode, version bytes, build date and end-device count.
 * The constructor runs restart(), so the register and parameter lists stay null until their
 * setters are called. The register and parameter lists each have their own lock object, the
 * blacklist is guarded by the list itself, and the scalar fields by the instance monitor. The list
 * getters return new copies. validateBaseChannel statically checks a channel number against two
 * fixed inclusive ranges.
 */
package bratatix.wp.model.devices;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import bratatix.wp.model.bsparameters.BSParameter;
import bratatix.wp.model.fpga.FPGARegister;

public class UUBaseStation {
	
	// Parameter Keys
	public static final String PARAM_KEY_UT = "UT";
	public static final String PARAM_KEY_BS = "BS";
	
	
	private ArrayList<FPGARegister> registers;
	private ArrayList<BSParameter> bsParameters;
	
	/**
	 * Separate monitors for the register list and the parameter list, so work on one does not wait
	 * on the other; restart replaces both with fresh objects.
	 */
	private Object registersLock, paramsLock;

	private byte[] bsid = new byte[0];
	private int channel;


	private byte[] version;
	private Date buildDate;

	private Integer runMode;


	private Integer numEndDevices;
	private String endDeviceType;
	public static final int DEFAULT_SUB_MODE = 0;
	private List<Integer> blackListedChannels;
	
 
	
	public UUBaseStation() {
		this.restart();
	}
	
	/**
	 * Sets channel and end-device count to -1, clears run mode, empties the blacklist and drops
	 * both lists; bsid, version, build date and end-device type keep their values.
	 */
	public void restart() {
		this.registers = null;
		this.registersLock = new Object();
		this.paramsLock = new Object();
		this.channel = -1;
		this.blackListedChannels = new LinkedList<Integer>();
		this.bsParameters = null;
		this.runMode = null;
		this.numEndDevices = -1;
	}
	
	public void setRegisters(ArrayList<FPGARegister> reg) {
		synchronized(this.registersLock) {
			this.registers = reg;
		}
	}
	
	
	public synchronized void setBsParameters(ArrayList<BSParameter> bsParameters) {
		synchronized(this.paramsLock) {
			this.bsParameters = bsParameters;
		}
	}
	
	/**
	 * Copies under paramsLock so callers can iterate without holding it; setBsParameters must have
	 * run since the last restart, because copying the null list restart leaves throws
	 * NullPointerException.
	 */
	public synchronized ArrayList<BSParameter> getBsParameters(){
		synchronized(this.paramsLock) {
			return new ArrayList<BSParameter>(this.bsParameters);
		}
	}
	
	/**
	 * Keeps, in their original order, the entries whose category compares equal to the given text;
	 * no match gives an empty list.
	 */
	public synchronized ArrayList<BSParameter> getBsParameters(String category){
		synchronized(this.paramsLock) {
			ArrayList<BSParameter> bsParams = new ArrayList<BSParameter>(this.bsParameters.stream()
			.filter(elem -> elem.getCategory().compareTo(category) == 0)
			.collect(Collectors.toList()));
			
			return bsParams;
		}
	}
	
	/**
	 * Returns the stored element itself, not a copy; an idx outside 0..size-1 throws
	 * IndexOutOfBoundsException.
	 */
	public synchronized BSParameter getBsParameterAtIdx(int idx) {
		synchronized(this.paramsLock) {
			return this.bsParameters.get(idx);
		}
	}
	
	public byte[] getBsid() {
		return bsid;
	}

	
	public void setBsid(byte[] bsid) {
		this.bsid = bsid;
	}
	
	/**
	 * Copy of the register list; like the parameter getters, it needs setRegisters to have run
	 * after restart.
	 */
	public ArrayList<FPGARegister> getRegisters(){
		return new ArrayList<FPGARegister>(this.registers);
	}
	
	/**
	 * The check and the add run under the list's own lock, so two callers cannot both insert one
	 * channel: adding 7 returns true, and adding 7 again returns false and leaves the list
	 * unchanged.
	 */
	public boolean addBlacklistedChannel(int channel) {
		boolean success = true;
		synchronized(this.blackListedChannels) {
			if(this.blackListedChannels.indexOf(channel) < 0) {
				this.blackListedChannels.add(channel);
			} else {
				success = false;
			}
		}
		return success;
	}
	
	public void removeBlacklistedChannel(int channel) {
		synchronized(this.blackListedChannels) {
			// Boxing with Integer.valueOf selects List.remove(Object), which removes by value; a
			// bare int would call remove(int) and delete by position. A channel that is absent is
			// ignored.
			this.blackListedChannels.remove(Integer.valueOf(channel));
		}
	}
	
	public void clearBlacklistedChannels() {
		synchronized(this.blackListedChannels) {
			this.blackListedChannels.clear();
		}
	}
	
	public List<Integer> getBlacklistedChannels(){
		return new LinkedList<Integer>(this.blackListedChannels);
	}
	
	public synchronized int getChannel() {
		return this.channel;
	} 
	
	
	public synchronized void setChannel(int channel) {
		this.channel = channel;
	} 
	
	
	public boolean isChannelBlacklisted(int channel) {
		return this.blackListedChannels.indexOf(channel) >= 0;
	}

	public synchronized  Integer getRunMode() {
		return runMode;
	}

	public synchronized void setRunMode(Integer runMode) {
		this.runMode = runMode;
	}
	
	/**
	 * Builds the inclusive ranges 4000..5100 and 8000..10200 as min/max maps, making a new list on
	 * each call.
	 */
	private static List<Map<String,Integer>> getBaseChannelValidRanges(){
		List<Map<String,Integer>> validChannels = new ArrayList<Map<String, Integer>>();
		
		HashMap<String, Integer> v1 = new HashMap<String, Integer>();
		v1.put("min", 4000);
		v1.put("max", 5100);
		
		HashMap<String, Integer> v2 = new HashMap<String, Integer>();
		v2.put("min", 8000);
		v2.put("max", 10200);
		
		
		validChannels.add(v1);
		validChannels.add(v2);
		
		
		return validChannels;
	}
	
	public static boolean validateBaseChannel(short channel) 
	{
		boolean valid = false;
		// Masking reads the short as unsigned, so a negative short such as -1 becomes 65535 and
		// falls outside both ranges.
		int chn = channel & 0xFFFF;
		
		List<Map<String, Integer>> validValues = getBaseChannelValidRanges();
		for(Map<String, Integer> ranges : validValues) 
		{
			Integer min = ranges.get("min");
			Integer max = ranges.get("max");
			
			// Example: 4500 falls in the first range and returns true; 6000 lies between the
			// ranges and leaves valid false.
			if(chn >= min && chn <= max) 
			{
				valid  = true;
				break;
			}
		}

		return valid;
	}

	public synchronized byte[] getVersion() {
		return version;
	}

	public synchronized void setVersion(byte[] version) {
		this.version = version;
	}

	public synchronized Date getBuildDate() {
		return buildDate;
	}

	public synchronized void setBuildDate(Date buildDate) {
		this.buildDate = buildDate;
	}

	
	public synchronized int getNumEndDevices() {
		return numEndDevices;
	}

	
	public synchronized void setNumEndDevices(int numEDs) {
		this.numEndDevices = numEDs;
	}
	
	



	
	
}
