/*
 * Builds a read command with an empty payload and empty content text, so only its type code sets
 * it apart.
 */
package bratatix.wp.model.messages.pscommands;

public class PSCommandGetBaseChannel extends PSCommand {

	public PSCommandGetBaseChannel(PSCommandDelegate delegate)  {
		super(new byte[0], COMMAND_TYPE_GET_DL_EARFCN, delegate);
		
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
