/*
 * Hands the channel array and its removal type code to the parent class, adding only a display
 * name.
 */
package bratatix.wp.model.messages.pscommands;

public class PSCommandRemoveBlacklistChannel extends PSCommandChannelList {

	public PSCommandRemoveBlacklistChannel(int[] channels, PSCommandDelegate delegate) {
		super(channels, delegate, COMMAND_TYPE_REMOVE_CHANNEL_BLACKLIST);
	}

	@Override
	public String getTypeString() {
		return "Remove Blacklisted Channel";
	}
}
