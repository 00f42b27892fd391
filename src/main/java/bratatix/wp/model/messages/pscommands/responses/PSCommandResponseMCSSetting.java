/*
 * Reads the downlink and uplink MCS settings from a reply, each as a little-endian short after
 * byte 0. Both stay -1 unless the reply is a success with exactly four bytes after byte 0. The
 * value -1 also tells getContentString to leave that setting out.
 */
package bratatix.wp.model.messages.pscommands.responses;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PSCommandResponseMCSSetting extends PSCommandResponse {
	// VARIABLE DEFINITION
	protected short uplinkVal = -1;
	protected short downlinkVal = -1;
	
	// CONSTRUCTOR
	public PSCommandResponseMCSSetting(int messageId, int commandId, byte[] commandData) {
		// fill info regarding the command itself
		super(messageId, commandId, commandData, COMMAND_TYPE_MCS_SETTINGS);

		// The view starts at offset 1, so remaining() counts only the bytes after byte 0;
		// commandData must hold at least one byte, otherwise wrap throws
		// IndexOutOfBoundsException.
		ByteBuffer bb = ByteBuffer.wrap(commandData, 1, commandData.length - 1).order(ByteOrder.LITTLE_ENDIAN);

		// if success, load short data from command
		if (getErrorCode() == COMMAND_RESPONSE_SUCCESS && bb.remaining()==4){
			// Downlink comes first; e.g. bytes 05 00 0A 00 after byte 0 give downlink 5 and uplink
			// 10.
			downlinkVal = bb.getShort();
			uplinkVal = bb.getShort();
		}
	}
	
	@Override
	public String getTypeString() {
		return "Response to SET/GET MCS Setting";
	}

	@Override
	public String getContentString() {
		StringBuilder sb = new StringBuilder();
		// A value of -1, parsed or default, counts as absent; when only uplink is set, the text
		// begins with a space.
		if(downlinkVal != -1) {
			sb.append("Downlink MCS " + downlinkVal);
		}
		
		if(uplinkVal != -1) {
			sb.append(" Uplink MCS " + uplinkVal);
		}
		
		return sb.toString();
	}
	
	public short getUplinkVal() {
		return uplinkVal;
	}

	public short getDownlinkVal() {
		return downlinkVal;
	}

	@Override
	public boolean doCompareResponseData(PSCommandResponse response) {
		if(response instanceof PSCommandResponseMCSSetting){
			// Both values must match; two unparsed responses, each holding -1 and -1, compare
			// equal.
			return (downlinkVal == ((PSCommandResponseMCSSetting)response).getDownlinkVal() &&
					uplinkVal == ((PSCommandResponseMCSSetting)response).getUplinkVal());
		}else{
			return false;
		}
	}

}
