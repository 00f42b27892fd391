/*
 * Parses a log-file reply: on success it reads a little-endian int from the response data as the
 * firmware upgrade error code, and otherwise leaves it null. Any parse failure is rethrown as
 * IllegalArgumentException. Comparison uses Objects.equals, so two failed replies, both null,
 * count as equal.
 */
package bratatix.wp.model.messages.pscommands.responses;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Objects;

public class PSCommandResponseLogFile extends PSCommandResponse {
	
	// VARIABLE DEFINITION
	// firmware upgrade error code
	private Integer firmwareUpgradeErrCode;
	
	// CONSTRUCTOR
	public PSCommandResponseLogFile(int messageId, int commandId, byte[] commandData) {
		// Fill info regarding the command itself
		super(messageId, commandId, commandData, COMMAND_TYPE_GET_LOGS);

		// If success, load int data from command
		if (getErrorCode() == COMMAND_RESPONSE_SUCCESS) {
			// Response data shorter than four bytes makes getInt throw BufferUnderflowException,
			// which is turned into an IllegalArgumentException with the same message.
			try {
				byte respData[] = getCommandResponseData();
				ByteBuffer bb = ByteBuffer.wrap(respData).order(ByteOrder.LITTLE_ENDIAN);
				firmwareUpgradeErrCode = bb.getInt();
			} catch (Exception e) {
				throw new IllegalArgumentException(e.getMessage());
			}
		} else {
			// null, rather than a number, marks a reply whose error code is not success.
			firmwareUpgradeErrCode = null;
		}
	}
	
	public Integer getFirmwareUpgradeResult() {
		return firmwareUpgradeErrCode;
	}

	
	@Override
	public String getTypeString() {
		return null;
	}

	@Override
	public String getContentString() {
		return null;
	}
	
	@Override
	public boolean doCompareResponseData(PSCommandResponse response) {
		if(response instanceof PSCommandResponseLogFile){
			return Objects.equals(firmwareUpgradeErrCode, ((PSCommandResponseLogFile)response).getFirmwareUpgradeResult());
		}else{
			return false;
		}
	}
}
