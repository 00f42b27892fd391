/*
 * Hands the channel array and its set type code to the parent class, adding only a display name.
 */
package bratatix.wp.model.messages.pscommands;

public class PSCommandSetBlacklistedChannels extends PSCommandChannelList {

	public PSCommandSetBlacklistedChannels(int[] channels, PSCommandDelegate delegate) {
		super(channels, delegate, COMMAND_TYPE_SET_BLACKLISTED_CHANNELS);
	}

	@Override
	public String getTypeString() {
		return "Set Blacklisted Channels";
	}

}
