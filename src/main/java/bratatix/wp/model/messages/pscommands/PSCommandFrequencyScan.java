/*
 * Builds a frequency-scan command whose payload is five shorts: start, stop and step channel
 * numbers, then time window and window count. The constructor stores the values and serializes
 * them once, and no setter follows, so fields and payload stay in step.
 */
package bratatix.wp.model.messages.pscommands;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PSCommandFrequencyScan extends PSCommand {

	private short startWARFCN;
	private short stopWARFCN;
	private short stepWARFCN;
	private short timeWindow;
	private short totalWindows;
	
	public PSCommandFrequencyScan(PSCommandDelegate delegate, short startWARFCN, short stopWARFCN, short stepWARFCN, short timeWindow, short totalWindows) {
		super(null, COMMAND_TYPE_SET_FREQ_SCAN, delegate);
		this.startWARFCN = startWARFCN;
		this.stopWARFCN = stopWARFCN;
		this.stepWARFCN = stepWARFCN;
		this.timeWindow = timeWindow;
		this.totalWindows = totalWindows;
		
		setUpData();
	}

	@Override
	public String getTypeString() {
		return "Scan WARFCN";
	}

	@Override
	public String getContentString() {
		return "from " + this.startWARFCN + " to " + this.stopWARFCN;
	}

	private void setUpData() {
		// Ten bytes hold exactly five 2-byte little-endian shorts; e.g. start 100 and stop 200
		// begin the payload as 64 00 C8 00.
		this.data = ByteBuffer
				.allocate(10)
				.order(ByteOrder.LITTLE_ENDIAN)
				.putShort(this.startWARFCN)
				.putShort(this.stopWARFCN)
				.putShort(this.stepWARFCN)
				.putShort(this.timeWindow)
				.putShort(this.totalWindows)
				.array();
	}

}
