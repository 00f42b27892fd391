/*
 * Holds the hopping and neighbour-cell channel fields of a SIB1 block and serializes them
 * little-endian for UUSIB0 to embed. The constructor stores its values unchecked. Each setter
 * checks the value against its MIN/MAX constants and returns false, keeping the old value, when it
 * is out of range. getSize counts five fixed bytes plus two per neighbour channel, and getData
 * writes exactly that many.
 */
package bratatix.wp.model.devices;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class UUSIB1 {
	
	private static final int UUSIB1_MIN_BYTES = 5;
	public static final int HOP_FIRST_CH_MIN = 0;
	public static final int HOP_FIRST_CH_MAX = 10000;
	private short hop_first_ch;
	
	
	public static final int HOP_CH_SPACING_MIN = 0;
	public static final int HOP_CH_SPACING_MAX = 255;
	private short hop_ch_spacing;
	
	
	public static final int HOP_CH_NB_MIN = 0;
	public static final int HOP_CH_NB_MAX = 63;
	private short hop_ch_nb;
	
	
	public static final int NB_NCELL_HOP_MIN = 0;
	public static final int NB_NCELL_HOP_MAX = 6;
	private short nb_ncell_hop_ch;
	
	public static final int NCELL_CH_MIN = 0;
	public static final int NCELL_CH_MAX = 10000;

	public static final int BYTES_PER_NB_CELL_CH = 2;
	/**
	 * Each entry is written as two bytes, so the length of this array, not nb_ncell_hop_ch, sets
	 * the serialized size.
	 */
	private short[] ncell_ch;
	
	
	public UUSIB1(short hop_first_ch, 
			short hop_last_ch, 
			short hop_ch_nb, 
			short nb_ncell_hop_ch,
			short[] ncell_ch) {
		this.hop_first_ch = hop_first_ch;
		this.hop_ch_spacing = hop_last_ch;
		this.hop_ch_nb = hop_ch_nb;
		this.nb_ncell_hop_ch = nb_ncell_hop_ch;
		this.ncell_ch = ncell_ch;
	}

	public synchronized short getHop_first_ch() {
		return hop_first_ch;
	}

	public synchronized boolean setHop_first_ch(short hop_first_ch) 
	{
		if(hop_first_ch >= HOP_FIRST_CH_MIN && hop_first_ch <= HOP_FIRST_CH_MAX) 
		{
			this.hop_first_ch = hop_first_ch;
			return true;
		}
		
		return false;
	}

	public synchronized short getHop_ch_spacing() {
		return hop_ch_spacing;
	}

	public synchronized boolean setHop_ch_spacing(short hop_ch_spacing)
	{
		if(hop_ch_spacing >= HOP_CH_SPACING_MIN && hop_ch_spacing <= HOP_CH_SPACING_MAX) 
		{
			this.hop_ch_spacing = hop_ch_spacing;
			return true;
		}
		
		return false;
	}

	public synchronized short getHop_ch_nb() {
		return hop_ch_nb;
	}

	public synchronized boolean setHop_ch_nb(short hop_ch_nb) {
		if(hop_ch_nb >= HOP_CH_NB_MIN && hop_ch_nb <= HOP_CH_NB_MAX) 
		{
			this.hop_ch_nb = hop_ch_nb;
			return true;
		}
		return false;
	}

	
	public synchronized short getNb_ncell_hop_ch() {
		return nb_ncell_hop_ch;
	}

	public synchronized boolean setNb_ncell_hop_ch(short nb_ncell_hop_ch) {
		if(nb_ncell_hop_ch >= NB_NCELL_HOP_MIN && nb_ncell_hop_ch <= NB_NCELL_HOP_MAX) 
		{
			this.nb_ncell_hop_ch = nb_ncell_hop_ch;
			return true;
		}
		return false;
	}

	public synchronized short[] getNcell_ch() {
		return ncell_ch;
	}

	/**
	 * Every entry must lie in 0..10000 for the array to be stored, so one bad entry rejects the
	 * whole array; an empty array passes. The accepted array is stored as given, not copied.
	 */
	public synchronized boolean setNcell_ch(short[] ncell_ch) {
		boolean valid = true;
		for(int i = 0; i < ncell_ch.length; i++) 
		{
			valid = valid && ncell_ch[i] >= NCELL_CH_MIN && ncell_ch[i] <= NCELL_CH_MAX;	
		}
		
		if(valid) 
		{
			this.ncell_ch = ncell_ch;
		}
		
		return valid;
	}
	
	
	/**
	 * The five fixed bytes are two for hop_first_ch and one each for spacing, hop count and
	 * neighbour count. Example: three neighbour channels give 5 + 3*2 = 11.
	 */
	public int getSize() {
		return UUSIB1.UUSIB1_MIN_BYTES + this.ncell_ch.length * UUSIB1.BYTES_PER_NB_CELL_CH;
	}
	
	public byte[] getData() 
	{
		ByteBuffer buffer = ByteBuffer.allocate(this.getSize()).order(ByteOrder.LITTLE_ENDIAN);
		// Little-endian, so 4000 (0x0FA0) is written as A0 then 0F.
		buffer.putShort(this.hop_first_ch);
		buffer.put((byte) (0xFF & this.hop_ch_spacing));
		buffer.put((byte) (0xFF & this.hop_ch_nb));
		buffer.put((byte) (0xFF & this.nb_ncell_hop_ch));
		
		for(int i = 0; i < this.ncell_ch.length; i++) 
		{
			// Neighbour channels follow in array order, each as a little-endian short.
			buffer.putShort(this.ncell_ch[i]);
		}
		
		return buffer.array();
	}
	
	
}
