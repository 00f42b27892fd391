/*
 * Reads three signed MCS bytes from a reply after byte 0: downlink, uplink and uplink NB, in that
 * order. Each defaults to -1 and is set only when the reply is a success with exactly three bytes
 * after byte 0. getContentString prints only the values other than -1, and doCompareResponseData
 * requires all three to match.
 */
package bratatix.wp.model.messages.pscommands.responses;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PSCommandResponseMCSValue extends PSCommandResponse {
	// VARIABLE DEFINITION
	private byte downlinkMCSValue = -1;
	private byte uplinkMCSValue = -1;
	private byte uplinkMCSValueNB = -1;
	
	// CONSTRUCTOR
	public PSCommandResponseMCSValue(int messageId, int commandId, byte[] commandData) {
		// fill info regarding the command itself
		super(messageId, commandId, commandData, COMMAND_TYPE_MCS_VALUES);

		// Offset 1 skips byte 0, so remaining() must be exactly 3 for the values to be read; a
		// longer or shorter payload leaves all three at -1.
		ByteBuffer bb = ByteBuffer.wrap(commandData, 1, commandData.length - 1).order(ByteOrder.LITTLE_ENDIAN);

		// if success, load byte data from command
		if (getErrorCode() == COMMAND_RESPONSE_SUCCESS && bb.remaining()==3){
			// Bytes are read signed, e.g. 03 07 02 give downlink 3, uplink 7 and NB 2, while a raw
			// 0xFF also yields -1 and then looks the same as the unset default.
			downlinkMCSValue = bb.get();
			uplinkMCSValue = bb.get();
			uplinkMCSValueNB = bb.get();
		}
	}

	@Override
	public String getTypeString() {
		return "Response to SET/GET MCS Setting";
	}

	@Override
	public String getContentString() {
		StringBuilder sb = new StringBuilder();
		if(downlinkMCSValue != -1) {
			sb.append("Downlink MCS " + downlinkMCSValue);
		}
		
		if(uplinkMCSValue != -1) {
			sb.append(" Uplink MCS " + uplinkMCSValue);
		}

		if(uplinkMCSValueNB != -1) {
			sb.append(" Uplink MCS NB " + uplinkMCSValueNB);
		}

		return sb.toString();
	}
	
	/**
	 * The getters synchronize on this object, while the fields are written only in the
	 * constructor.
	 */
	public synchronized byte getDownlinkMCSValue() {
		return downlinkMCSValue;
	}

	public synchronized byte getUplinkMCSValue() {
		return uplinkMCSValue;
	}
	
	public synchronized byte getUplinkMCSValueNB() {
		return uplinkMCSValueNB;
	}
	
	@Override
	public boolean doCompareResponseData(PSCommandResponse response) {
		if(response instanceof PSCommandResponseMCSValue){
			// Each getter call on the other response takes that object's lock in turn.
			return (downlinkMCSValue == ((PSCommandResponseMCSValue)response).getDownlinkMCSValue() &&
					uplinkMCSValue == ((PSCommandResponseMCSValue)response).getUplinkMCSValue() &&
					uplinkMCSValueNB == ((PSCommandResponseMCSValue)response).getUplinkMCSValueNB());
		}else{
			return false;
		}
	}
}
