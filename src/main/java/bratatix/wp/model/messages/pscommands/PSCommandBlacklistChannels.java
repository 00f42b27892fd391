/*
 * Blacklist-channel command (type 7). The channel count and 2-byte channel list are encoded by
 * PSCommandChannelList, so this class only fixes the type and the label.
 */
package bratatix.wp.model.messages.pscommands;

/**
 * Type 7. Blacklist channel
 */
public class PSCommandBlacklistChannels extends PSCommandChannelList {

    public static final int BYTES_FOR_CHANNEL = 2;

    public PSCommandBlacklistChannels(int[] channels, PSCommandDelegate delegate) {
        super(channels, delegate, PSCommand.COMMAND_TYPE_BLACKLIST_CHANNEL);
    }

    @Override
    public String getTypeString() {
        return "Blacklist Channel";
    }
}
