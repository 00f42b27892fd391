/*
 * Holds the uplink base channel read from a device reply, or -1 when the reply reports failure. A
 * second constructor builds the same response from a known channel, so it can be matched against
 * parsed replies through doCompareResponseData.
 */
package bratatix.wp.model.messages.pscommands.responses;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PSCommandResponseGetULBaseChannel extends PSCommandResponse {
	// VARIABLE DEFINITION
	private int channel;
	
	// CONSTRUCTOR
	public PSCommandResponseGetULBaseChannel(int messageId, int commandId, byte[] commandData) {
		// fill info regarding the command itself
		super(messageId, commandId, commandData, COMMAND_TYPE_GET_UL_EARFCN);

		ByteBuffer bb = ByteBuffer.wrap(commandData).order(ByteOrder.LITTLE_ENDIAN);

		// if success, load data from command
		if (isSuccess()) {
			// Skips byte 0 and reads a little-endian int from bytes 1 to 4; e.g. bytes 00 10 27 00
			// 00 give 10000.
			bb.position(1);
			channel = bb.getInt();
		} else {
			// -1 marks a failed reply, so getBaseChannel returns -1 and getContentString prints it
			// in that case.
			channel = -1;
		}
	}
	
	// building a new object with given base channel
	public PSCommandResponseGetULBaseChannel(int messageId, int commandId, int channel) {
		// The channel comes from the argument rather than from parsed bytes, so the payload passed
		// up holds a single byte.
		super(messageId,
				commandId,
				new byte[1],
				COMMAND_TYPE_GET_UL_EARFCN);
		
		this.channel = channel;
	}

	public int getBaseChannel() {
		return channel;
	}

	@Override
	public String getTypeString() {
		return "Response to Read Base Frequency";
	}

	@Override
	public String getContentString() {
		return "Frequency: "+channel;
	}

	@Override
	public boolean doCompareResponseData(PSCommandResponse response) {
		if(response instanceof PSCommandResponseGetULBaseChannel){
			// Only the channel is compared; the message and command ids play no part in this
			// check.
			return (channel == ((PSCommandResponseGetULBaseChannel)response).getBaseChannel());
		}else{
			return false;
		}
	}	
}
