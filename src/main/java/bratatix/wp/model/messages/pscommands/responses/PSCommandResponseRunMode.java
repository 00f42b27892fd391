/*
 * Reads run mode and submode as unsigned little-endian shorts after byte 0. They are parsed only
 * when the reply is a success and exactly 2 or 4 bytes follow byte 0. With 2 bytes the submode
 * read fails and submode is set to 0. Otherwise both stay null, and the content text is then
 * empty.
 */
package bratatix.wp.model.messages.pscommands.responses;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Objects;

public class PSCommandResponseRunMode extends PSCommandResponse {
	// VARIABLE DEFINITION
	private Integer mode = null;
	private Integer subMode;
	
	// CONSTRUCTOR
	public PSCommandResponseRunMode(int messageId, int commandId, byte[] commandData) {
		// fill info regarding the command itself
		super(messageId, commandId, commandData, COMMAND_TYPE_RUN_MODE);

		// if success, load short data from command
		ByteBuffer bb = ByteBuffer.wrap(commandData, 1, commandData.length - 1).order(ByteOrder.LITTLE_ENDIAN);

		// e.g. 03 00 01 00 after byte 0 gives mode 3 and submode 1, while 03 00 gives mode 3 and
		// submode 0.
		if((getErrorCode() == COMMAND_RESPONSE_SUCCESS) && (((commandData.length-1) == 4) || ((commandData.length-1) == 2))){
			try {
				// run mode
				mode = bb.getShort() & 0xffff;
			} catch (Exception e) {
				throw new IllegalArgumentException();
			}

			try {
				// run submode
				subMode = bb.getShort() & 0xffff;
			} catch (Exception e) {
				// The underflow on a 2-byte payload is the normal path to the default submode of
				// 0.
				subMode = 0;
			}
		}
	}
	
	public Integer getMode() {
		return mode;
	}
	
	public Integer getSubMode() {
		return subMode;
	}

	@Override
	public String getTypeString() {
		return "Response to Parameter Command";
	}

	@Override
	public String getContentString() {
		
		if (mode != null) {
			return mode.toString();
		}else{
			return "";
		}
	}
	
	@Override
	public boolean doCompareResponseData(PSCommandResponse response) {
		if(response instanceof PSCommandResponseRunMode){
			// Objects.equals lets two unparsed responses, both null, compare equal, while submode
			// 0 differs from a null submode.
			return (Objects.equals(mode, ((PSCommandResponseRunMode)response).getMode()) && Objects.equals(subMode, ((PSCommandResponseRunMode)response).getSubMode()));
		}else{
			return false;
		}
	}
}
