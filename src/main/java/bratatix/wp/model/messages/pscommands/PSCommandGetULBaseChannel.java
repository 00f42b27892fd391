/*
 * Builds a read command with an empty payload and empty content text, so only its type code sets
 * it apart.
 */
package bratatix.wp.model.messages.pscommands;

public class PSCommandGetULBaseChannel extends PSCommand {

	public PSCommandGetULBaseChannel(PSCommandDelegate delegate)  {
		super(new byte[0], COMMAND_TYPE_GET_UL_EARFCN, delegate);
		
	}

	@Override
	public String getTypeString() {
		return "Read Base Channel";
	}

	@Override
	public String getContentString() {
		return "";
	}
	
}
