package bratatix.wp.model.messages.pscommands;

public class PSCommandGetULBaseChannel extends PSCommand {

	public PSCommandGetULBaseChannel(PSCommandDelegate delegate)  {
		super(new byte[0], (short)58, delegate);
		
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
