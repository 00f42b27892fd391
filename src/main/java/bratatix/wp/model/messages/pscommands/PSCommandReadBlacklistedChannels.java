/*
 * Builds a read command with an empty payload and empty content text, so the type code alone says
 * which list to fetch.
 */
package bratatix.wp.model.messages.pscommands;

public class PSCommandReadBlacklistedChannels extends PSCommand {

	public PSCommandReadBlacklistedChannels(PSCommandDelegate delegate) {
		super(new byte[0], COMMAND_TYPE_READ_BLACKLISTED_CHANNELS, delegate);
	}

	@Override
	public String getTypeString() {
		return "Read Blacklisted Channels";
	}

	@Override
	public String getContentString() {
		return "";
	}

}
