package bratatix.wp.model.messages.pscommands;

public class PSCommandSetBlacklistedChannels extends PSCommandChannelList {

	public PSCommandSetBlacklistedChannels(int[] channels, PSCommandDelegate delegate) {
		super(channels, delegate, (short) 10);
	}

	@Override
	public String getTypeString() {
		return "Set Blacklisted Channels";
	}

}
