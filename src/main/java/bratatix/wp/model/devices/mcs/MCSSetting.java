package bratatix.wp.model.devices.mcs;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds the MCS flag masks and current MCS values for one device. The all-ones sentinels
 * NO_MCS_FLAGS and NO_MCS_VALUE mark a field as unset, and reset() restores all five fields to
 * them.
 */
public class MCSSetting {
	/**
	 * The value used to define the no MCS spec'd
	 */
	public static final byte NO_MCS_VALUE = (byte) 0xFF;
	/**
	 * The values used to define that no MCS Flags were spec'd
	 */
	public static final short NO_MCS_FLAGS = (short) 0xFFFF;
	/**
	 * The maximum MCS Flags for uplink
	 */
	private static final int MAX_FLAGS_UL = 8;
	/**
	 * The maximum MCS Flags for downlink 
	 */
	private static final int MAX_FLAGS_DL = 4;

	/**
	 * The start index for uplink MCS names NB
	 */
	public static final int UL_NB_MCS_NAMES_START = 4;
	/**
	 * The descriptions for the uplink MCS 
	 */
	public static final ArrayList<String> UL_MCS_NAMES = new ArrayList<String>();
	/**
	 * Assigned in the static block below, which relies on UL_MCS_NAMES already being filled there
	 * before the slices are taken.
	 */
	public static final ArrayList<String> UL_MCS_NAMES_NB;
	public static final ArrayList<String> UL_MCS_NAMES_SHORT;
	public static final ArrayList<String> UL_MCS_NAMES_SHORT_NB;
	static {
		UL_MCS_NAMES.add("GMSK, 100Kbps, FEC OFF");
		UL_MCS_NAMES.add("PSK, 12.5Kbps, FEC OFF");
		UL_MCS_NAMES.add("GMSK, 50Kbps, FEC ON");
		UL_MCS_NAMES.add("PSK, 6.25Kbps, FEC ON");
		UL_MCS_NAMES.add("GMSK, 10Kbps, FEC OFF");
		UL_MCS_NAMES.add("PSK, 1.25Kbps, FEC OFF");
		UL_MCS_NAMES.add("GMSK, 5Kbps, FEC ON");
		UL_MCS_NAMES.add("PSK, 0.625Kbps, FEC ON");
		
		// Copies entries 4..7, so NB index i is uplink index i + 4; for example, NB index 0 is
		// "GMSK, 10Kbps, FEC OFF". Being a copy, it does not follow later changes to UL_MCS_NAMES.
		UL_MCS_NAMES_NB = new ArrayList<String>(UL_MCS_NAMES.subList(UL_NB_MCS_NAMES_START, UL_MCS_NAMES.size()));
		
		// Each short name sits at the same index as its long name, so both lists must keep the
		// same order.
		UL_MCS_NAMES_SHORT = new ArrayList<String>();
		UL_MCS_NAMES_SHORT.add("100");
		UL_MCS_NAMES_SHORT.add("12.5");
		UL_MCS_NAMES_SHORT.add("50");
		UL_MCS_NAMES_SHORT.add("6.25");
		UL_MCS_NAMES_SHORT.add("10");
		UL_MCS_NAMES_SHORT.add("1.25");
		UL_MCS_NAMES_SHORT.add("5");
		UL_MCS_NAMES_SHORT.add("0.625");
		// Same slice as UL_MCS_NAMES_NB, so the two NB lists stay index-aligned.
		UL_MCS_NAMES_SHORT_NB = new ArrayList<String>(UL_MCS_NAMES_SHORT.subList(UL_NB_MCS_NAMES_START, UL_MCS_NAMES_SHORT.size()));
	}
	
	/**
	 * The description for the downlink MCS 
	 */
	public static final ArrayList<String> DL_MCS_NAMES = new ArrayList<String>();
	public static final ArrayList<String> DL_MCS_NAMES_SHORT;
	static {
		DL_MCS_NAMES.add("GMSK, 100Kbps, FEC OFF");
		DL_MCS_NAMES.add("PSK, 12.5Kbps, FEC OFF");
		DL_MCS_NAMES.add("GMSK, 50Kbps, FEC ON");
		DL_MCS_NAMES.add("PSK, 6.25Kbps, FEC ON");
		
		DL_MCS_NAMES_SHORT = new ArrayList<String>();
		DL_MCS_NAMES_SHORT.add("100");
		DL_MCS_NAMES_SHORT.add("12.5");
		DL_MCS_NAMES_SHORT.add("50");
		DL_MCS_NAMES_SHORT.add("6.25");
	}
	
	/**
	 * Bit i of a mask marks MCS i as available. Only the low 8 (uplink) or 4 (downlink) bits are
	 * read, matching the sizes of the name lists.
	 */
	private short downlinkMcsFlags;
	private short uplinkMcsFlags;
	
	private byte currentDownlinkMcsValue;
	private byte currentUplinkMcsValue;
	private byte currentUplinkMcsValueNB;
	
	public MCSSetting(short downlinkMcsFlags, short uplinkMcsFlags, byte currentDownlinkMcsValue, byte currentUplinkMcsValue, byte currentUplinkMcsValueNB) {
		this.downlinkMcsFlags = downlinkMcsFlags;
		this.uplinkMcsFlags = uplinkMcsFlags;
		this.currentDownlinkMcsValue = currentDownlinkMcsValue;
		this.currentUplinkMcsValue = currentUplinkMcsValue;
		this.currentUplinkMcsValueNB = currentUplinkMcsValueNB;
	}
	
	/**
	 * Default constructor
	 */
	public MCSSetting() {
		this(NO_MCS_FLAGS, NO_MCS_FLAGS, NO_MCS_VALUE, NO_MCS_VALUE, NO_MCS_VALUE);
	}
	
	/**
	 * Resets the MCS Settings
	 */
	public void reset() {
		this.downlinkMcsFlags = NO_MCS_FLAGS;
		this.uplinkMcsFlags = NO_MCS_FLAGS;
		this.currentDownlinkMcsValue = NO_MCS_VALUE;
		this.currentUplinkMcsValue = NO_MCS_VALUE;
		this.currentUplinkMcsValueNB = NO_MCS_VALUE;
	}
	
	/**
	 * @return True if currentUplinkMcsValue is set, false otherwise
	 */
	public synchronized boolean isCurrentUplinkMcsValueSet() {
		// Both sides widen to the int -1, so the byte sentinel compares equal here.
		return currentUplinkMcsValue != NO_MCS_VALUE;
	}
	
	/**
	 * @return True if currentUplinkMcsValueNB is set, false otherwise
	 */
	public synchronized boolean isCurrentUplinkMcsValueNBSet() {
		return currentUplinkMcsValueNB != NO_MCS_VALUE;
	}
	
	/**
	 * @return True if MCSDownlinkValue is set, false otherwise
	 */
	public synchronized boolean isCurrentDownlinkMcsValueSet() {
		return currentDownlinkMcsValue != NO_MCS_VALUE;
	}
	
	/**
	 * @return True if MCSDownlinkFlags is set, false otherwise
	 */
	public synchronized boolean isDownlinkMcsFlagsSet() {
		return downlinkMcsFlags != NO_MCS_FLAGS;
	}
	
	/**
	 * @return True if MCSuplinkFlags is set, false otherwise
	 */
	public synchronized boolean isUplinkMcsFlagsSet() {
		return uplinkMcsFlags != NO_MCS_FLAGS;
	}
	
	/**
	 * Returns the downlinkMcsFlags value
	 * @return the downlinkMcsFlags
	 */
	public synchronized short getDownlinkMcsFlags() {
		return downlinkMcsFlags;
	}

	/**
	 * Sets the downlinkMcsFlags value
	 * @param downlinkMcsFlags the downlinkMcsFlags to set
	 */
	public synchronized void setDownlinkMcsFlags(short downlinkMcsFlags) {
		this.downlinkMcsFlags = downlinkMcsFlags;
	}

	/**
	 * Returns the uplinkMcsFlags value
	 * @return the uplinkMcsFlags
	 */
	public synchronized short getUplinkMcsFlags() {
		return uplinkMcsFlags;
	}

	/**
	 * Sets the uplinkMcsFlags value
	 * @param uplinkMcsFlags the uplinkMcsFlags to set
	 */
	public synchronized void setUplinkMcsFlags(short uplinkMcsFlags) {
		this.uplinkMcsFlags = uplinkMcsFlags;
	}

	/**
	 * Returns the downlinkMcsValue value
	 * @return the downlinkMcsValue
	 */
	public synchronized short getCurrentDownlinkMcsValue() {
		// Widening keeps the sign, so an unset value reads as -1, not 255.
		return currentDownlinkMcsValue;
	}

	/**
	 * Sets the downlinkMcsValue value
	 * @param currentDownlinkMcsValue the downlinkMcsValue to set
	 */
	public synchronized void setCurrentDownlinkMcsValue(byte currentDownlinkMcsValue) {
		this.currentDownlinkMcsValue = currentDownlinkMcsValue;
	}
	
	/**
	 * Returns the uplinkMcsValue value
	 * @return the uplinkMcsValue
	 */
	public synchronized short getCurrentUplinkMcsValue() {
		return currentUplinkMcsValue;
	}

	/**
	 * Sets the uplinkMcsValue value
	 * @param currentUplinkMcsValue the uplinkMcsValue to set
	 */
	public synchronized void setCurrentUplinkMcsValue(byte currentUplinkMcsValue) {
		this.currentUplinkMcsValue = currentUplinkMcsValue;
	}

	/**
	 * @return the currentUplinkMcsValueNB
	 */
	public byte getCurrentUplinkMcsValueNB() {
		return currentUplinkMcsValueNB;
	}

	/**
	 * @param currentUplinkMcsValueNB the currentUplinkMcsValueNB to set
	 */
	public synchronized void setCurrentUplinkMcsValueNB(byte currentUplinkMcsValueNB) {
		this.currentUplinkMcsValueNB = currentUplinkMcsValueNB;
	}
	
	/**
	 * Returns the index of the first set flag
	 * @param flag The flags
	 * @param flagSize The size of the flag
	 * @return the index of the flag, -1 if no flags are set
	 */
	public int getFlagIndex(int flag, int flagSize) {
		// Scans only the low flagSize bits for the lowest set bit; for example, flag 0x0C with
		// size 8 gives 2. NO_MCS_FLAGS gets no special handling here and gives 0.
		int index = -1;
		
		for (int i = 0; i < flagSize; i++) {
			if ((flag & 0x00000001) != 0) {
				index = i;
				break;
			}
			flag = flag >> 1;
		}
		
		return index;
	}
	
	/**
	 * Returns the downlink indexes MCS available
	 * @return The indexes MCS values available
	 */
	public List<Integer> getIndexesDLMCSAvailable() {
		return getFlagIndexes(downlinkMcsFlags, MAX_FLAGS_DL);
	}
	
	/**
	 * Returns the uplink indexes MCS available
	 * @return The indexes MCS values available
	 */
	public List<Integer> getIndexesULMCSAvailable() {
		return getFlagIndexes(uplinkMcsFlags, MAX_FLAGS_UL);
	}
	
	/**
	 * Returns the indexes when the flag value is '1'
	 * @param flag The flag to process
	 * @param maxFlags The maximum of flags to process
	 * @return The indexes available
	 */
	private List<Integer> getFlagIndexes(int flag, int maxFlags) {
		List<Integer> indexes = new LinkedList<Integer>();
		// An all-ones mask means unset, so it yields an empty list even though all its low bits
		// are 1.
		if (flag != NO_MCS_FLAGS) {
			for (int i = 0; i < maxFlags; i++) {
				if ((flag & 0x00000001) != 0) {
					indexes.add(i);
				}
				// The shift copies the sign bit in from the left, but only the low maxFlags bits
				// are ever tested, so this does not change the result.
				flag = flag >> 1;
			}
		}
		return indexes;
	}
}
