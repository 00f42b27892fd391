/*
 * Builds a read command with an empty payload and empty content text, relying only on its type
 * code.
 */
package bratatix.wp.model.messages.pscommands;

public class PSCommandReadSIB extends PSCommand {

	public PSCommandReadSIB(PSCommandDelegate delegate) {
		super(new byte[0], COMMAND_TYPE_READ_SIB, delegate);
	}

	@Override
	public String getTypeString() {
		return "Read SIB ";
	}

	@Override
	public String getContentString() {
		return "";
	}
	
}
