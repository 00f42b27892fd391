/*
 * Reads a string parameter from successful replies: after byte 0 comes an unsigned little-endian
 * short length, then that many bytes decoded with the platform default charset. For other replies,
 * content stays null. Comparison is an exact compareTo match.
 */
package bratatix.wp.model.messages.pscommands.responses;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PSCommandResponseStringParameter extends PSCommandResponse {
	// VARIABLE DEFINITION
	private String content = null;
	
	// CONSTRUCTOR
	public PSCommandResponseStringParameter(int messageId, int commandId, byte[] commandData) {
		// fill info regarding the command itself
		super(messageId, commandId, commandData, COMMAND_TYPE_STRING_PARAMETER);

		// if success, load string data from command
		ByteBuffer bb = ByteBuffer.wrap(commandData, 1, commandData.length - 1).order(ByteOrder.LITTLE_ENDIAN);

		if(getErrorCode() == COMMAND_RESPONSE_SUCCESS){
			// This read sits outside the try, so fewer than two bytes after byte 0 throws
			// BufferUnderflowException directly rather than IllegalArgumentException.
			int len = 0xFFFF & bb.getShort();
			try {
				// get data
				byte[] data = new byte[len];
				// A length larger than the bytes that remain makes get throw, e.g. length 5 with 3
				// bytes left, and this is reported as IllegalArgumentException.
				bb.get(data);
				content = new String(data);
			} catch (Exception e) {
				throw new IllegalArgumentException();
			}		
		}
	}
	
	public String getContent() {
		return content;
	}
	
	@Override
	public String getTypeString() {
		return "Response to String Parameter Command";
	}

	@Override
	public String getContentString(){
		return "";
	}
	
	@Override
	public boolean doCompareResponseData(PSCommandResponse response) {
		if(response instanceof PSCommandResponseStringParameter){
			// Both contents must be non-null; the match is case-sensitive, character by character.
			return (content.compareTo(((PSCommandResponseStringParameter)response).content) == 0);
		}else{
			return false;
		}
	}
}
