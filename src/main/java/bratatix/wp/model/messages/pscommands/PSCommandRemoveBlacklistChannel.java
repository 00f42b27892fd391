package bratatix.wp.model.messages.pscommands;

public class PSCommandRemoveBlacklistChannel extends PSCommandChannelList {

	public PSCommandRemoveBlacklistChannel(int[] channels, PSCommandDelegate delegate) {
		super(channels, delegate, (short)8);
	}

	@Override
	public String getTypeString() {
		return "Remove Blacklisted Channel";
	}
}
