package bratatix.wp.model.messages.pscommands;

public class PSCommandReadMulticastGroups extends PSCommand {

	public PSCommandReadMulticastGroups(PSCommandDelegate delegate) {
		super(new byte[0], (short)3, delegate);
	}

	@Override
	public String getTypeString() {
		return "Read Multicast Groups";
	}

	@Override
	public String getContentString() {
		return "";
	}

}
