/*
 * Holds the fields of a SIB0 block, with an optional nested UUSIB1, and serializes them to bytes.
 * The constructor stores its values unchecked, while each numeric setter checks a range or an
 * allowed-value list and returns false, leaving the field unchanged, on a bad value. getData first
 * sizes its buffer with getSize (five bytes plus the UUSIB1 size). It then writes the four fields,
 * a presence flag byte and the UUSIB1 bytes.
 */
package bratatix.wp.model.devices;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class UUSIB0 {
	public static final int DEFAULT_VALUE = -1;
	public static final int BYTES_FOR_UUSIB0 = 5;
	
	public static final int FRAME_DURATION_MIN = 0;
	public static final int FRAME_DURATION_MAX = 3;
	private short frame_duration;
	
	public static final int NS_MIN = 0;
	public static final int NS_MAX = 3;
	private short ns;
	
	public static final Integer[] EVEN_RA_MCS_VALID_VALUES = {0,2,6,8};
	private short even_ra_mcs;
	
	public static final Integer[] ODD_RA_MCS_VALID_VALUES = {0,2,6,8};
	private short odd_ra_mcs;
	
	private UUSIB1 sib1 = null;
	
	
	public UUSIB0(short frame_duration, 
			short ns, 
			short even_ra_mcs, 
			short odd_ra_mcs,
			UUSIB1 sib1) {
		
		this.frame_duration = frame_duration;
		this.ns = ns;
		this.even_ra_mcs = even_ra_mcs;
		this.odd_ra_mcs = odd_ra_mcs;
		this.sib1 = sib1;
	}

	public synchronized short getFrame_duration() {
		return frame_duration;
	}

	
	public synchronized boolean setFrame_duration(short frame_duration) 
	{
		if(frame_duration >= FRAME_DURATION_MIN && frame_duration <= FRAME_DURATION_MAX) 
		{
			this.frame_duration = frame_duration;	
			return true;
		}
		
		return false;
	}

	public synchronized short getNs() {
		return ns;
	}

	
	public synchronized boolean setNs(short ns) {
		if(ns >= NS_MIN && ns <= NS_MAX) {
			this.ns = ns;	
			return true;
		}
		
		return false;
	}

	public synchronized short getEven_ra_mcs() {
		return even_ra_mcs;
	}

	
	public synchronized boolean setEven_ra_mcs(short even_ra_mcs) {
		// Casting to int boxes the key as Integer so indexOf can match the Integer entries; a
		// Short key would never equal any of them.
		int idx = Arrays.asList(EVEN_RA_MCS_VALID_VALUES).indexOf((int) even_ra_mcs);
		if(idx >= 0) 
		{
			this.even_ra_mcs = even_ra_mcs;	
			return true;
		}
		
		return false;
	}

	public synchronized short getOdd_ra_mcs() {
		return odd_ra_mcs;
	}

	
	public synchronized boolean setOdd_ra_mcs(short odd_ra_mcs) {
		
		int idx = Arrays.asList(ODD_RA_MCS_VALID_VALUES).indexOf((int) odd_ra_mcs);
		if(idx >= 0) 
		{
			this.odd_ra_mcs = odd_ra_mcs;	
			return true;
		}
		
		return false;
	}

	
	public synchronized boolean isSib1_present() {
		return sib1 != null;
	}

	public synchronized UUSIB1 getSib1() {
		return sib1;
	}

	
	public synchronized void setSib1(UUSIB1 sib1) {
		this.sib1 = sib1;
	}
	
	
	/**
	 * Example: with a UUSIB1 holding two neighbour channels, the size is 5 + (5 + 2*2) = 14 bytes;
	 * without one, it is 5.
	 */
	public int getSize() {
		if(this.sib1 != null) {
			return UUSIB0.BYTES_FOR_UUSIB0 + this.sib1.getSize();
		}
		return UUSIB0.BYTES_FOR_UUSIB0;
	}
	
	public byte[] getData() 
	{
		ByteBuffer buffer = ByteBuffer.allocate(this.getSize()).order(ByteOrder.LITTLE_ENDIAN);
		// Each field is written as its low byte only.
		buffer.put((byte) (0xFF & this.frame_duration));
		buffer.put((byte) (0xFF & this.ns));
		buffer.put((byte) (0xFF & this.even_ra_mcs));
		buffer.put((byte) (0xFF & this.odd_ra_mcs));
		
		// The fifth byte flags whether UUSIB1 data follows: either 1 followed by its bytes, or 0
		// and nothing more.
		if(this.isSib1_present()) {
			buffer.put((byte) 0x1);
			buffer.put(this.sib1.getData());
		} else {
			buffer.put((byte) 0x00);
		}
		
		
		return buffer.array();
	}


	
	
	
	

}
