/*
 * Decodes SIB data from a reply into a UUSIB0, which may hold a UUSIB1. After byte 0 come four
 * unsigned bytes (frame duration, ns, even and odd RA MCS), then a flag byte. If the flag is
 * non-zero, the SIB1 fields follow: a little-endian short, three unsigned bytes, and as many
 * little-endian shorts as the last of those bytes says. Failed replies leave sib0 null, and parse
 * errors become IllegalArgumentException.
 */
package bratatix.wp.model.messages.pscommands.responses;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import bratatix.wp.model.devices.UUSIB0;
import bratatix.wp.model.devices.UUSIB1;

public class PSCommandResponseReadSIB extends PSCommandResponse {
	
	// VARIABLE DEFINITION
	// SIB 0
	private UUSIB0 sib0;

	// CONSTRUCTOR
	public PSCommandResponseReadSIB(int messageId, int commandId, byte[] commandData) {
		// fill info regarding the command itself
		super(messageId, commandId, commandData, COMMAND_TYPE_READ_SIB);

		// if success, load data from command
		if (getErrorCode() == COMMAND_RESPONSE_SUCCESS) {
			try {
				// get buffer
				UUSIB1 sib1 = null;
				ByteBuffer bb = ByteBuffer.wrap(commandData, 1, commandData.length - 1).order(ByteOrder.LITTLE_ENDIAN);

				// read SIB0
				short frame_duration = (short) (bb.get() & 0xFF);
				short ns = (short) (bb.get() & 0xFF);
				short even_ra_mcs = (short) (bb.get() & 0xFF);
				short odd_ra_mcs = (short) (bb.get() & 0XFF);
				// read sib1 information
				byte isSib1 = bb.get();
				// Any non-zero flag means SIB1 fields follow; with 0, no more bytes are read.
				if (isSib1 != 0) {
					// Unlike the byte fields, this short is read signed.
					short hop_first_ch = bb.getShort();
					short hop_last_ch = (short) (bb.get() & 0xFF);
					short hop_ch_nb = (short) (bb.get() & 0xFF);
					// e.g. a count of 2 followed by 0A 00 14 00 gives ncell_ch {10, 20}; a count
					// beyond the remaining bytes makes getShort throw, which ends in the
					// IllegalArgumentException below.
					short nb_ncell_hop_ch = (short) (bb.get() & 0xFF);
					short[] ncell_ch = new short[nb_ncell_hop_ch];
					for (int i = 0; i < nb_ncell_hop_ch; i++) {
						ncell_ch[i] = bb.getShort();
					}
					sib1 = new UUSIB1(hop_first_ch, hop_last_ch, hop_ch_nb, nb_ncell_hop_ch, ncell_ch);
				}

				// create SIB0 config object
				sib0 = new UUSIB0(frame_duration, ns, even_ra_mcs, odd_ra_mcs, sib1);
			} catch (Exception e) {
				// On any parse failure the stack trace is printed and a new exception without a
				// cause is thrown.
				sib0 = null;
				e.printStackTrace();
				throw new IllegalArgumentException();
			}
		} else {
			sib0 = null;
		}
	}

	@Override
	public String getTypeString() {
		return "Response to Read SIB";
	}

	@Override
	public String getContentString() {
		if (sib0 == null) {
			return "Error";
		} else if (sib0.isSib1_present()) {
			return "SIB0 and SIB1";
		} else {
			return "SIB0";
		}
	}

	public synchronized UUSIB0 getSib0() {
		return sib0;
	}
	
	@Override
	public boolean doCompareResponseData(PSCommandResponse response) {
		if(response instanceof PSCommandResponseReadSIB){
			UUSIB0 otherSib = ((PSCommandResponseReadSIB)response).getSib0();
			// sib0 must be non-null on both sides, since its getters are called directly.
			boolean equalSib0 = ((sib0.getFrame_duration() == otherSib.getFrame_duration()) && 
					(sib0.getNs() == otherSib.getNs()) &&  
					(sib0.getEven_ra_mcs() == otherSib.getEven_ra_mcs()) && 
					(sib0.getOdd_ra_mcs() == otherSib.getOdd_ra_mcs()));
			
			// compare sib1
			boolean equalSib1 = false;
			// SIB1 counts as equal when both exist with equal fields, including the neighbour
			// channel arrays compared by content, or when both are absent; if only one is present,
			// the result is false.
			if((sib0.getSib1() != null) && (otherSib.getSib1() != null)){
				equalSib1 = ((sib0.getSib1().getHop_first_ch() == otherSib.getSib1().getHop_first_ch()) && 
						(sib0.getSib1().getHop_ch_spacing() == otherSib.getSib1().getHop_ch_spacing()) && 
						(sib0.getSib1().getHop_ch_nb() == otherSib.getSib1().getHop_ch_nb()) && 
						(sib0.getSib1().getNb_ncell_hop_ch() == otherSib.getSib1().getNb_ncell_hop_ch()) &&
						Arrays.equals(sib0.getSib1().getNcell_ch(), otherSib.getSib1().getNcell_ch()));
			} else if((sib0.getSib1() == null) && (otherSib.getSib1() == null)){
				equalSib1 = true;
			} else {
				equalSib1 = false;
			}
			
			return equalSib0 && equalSib1;
		}else{
			return false;
		}	
	}
}
