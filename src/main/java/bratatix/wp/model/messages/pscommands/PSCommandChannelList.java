package bratatix.wp.model.messages.pscommands;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Some commands carry only information consisting on a list of channels. Namely two types:
 *
 * - blacklist channels (type=7)
 * - remove channels from blacklist (type=8)
 *
 * The data section of these two commands is exactly the same. This class models this fact
 */

public abstract class PSCommandChannelList extends PSCommand {

    public static final int BYTES_FOR_CHANNEL = 2;

    private int[] channels;

    public PSCommandChannelList(int[] channels, PSCommandDelegate delegate, short commandType) {
        super(null, commandType, delegate);
        this.channels = channels;
        setUpData(channels);
    }

    /**
     * Rebuilds data so the encoded bytes stay in step with channels. The caller's array reference
     * is stored.
     */
    public void setChannels(int[] channels) {
        this.channels = channels;
        setUpData(channels);
    }

    public int[] getChannel() {
        return channels;
    }

    /**
     * Data is a 2-byte little-endian count, then each channel as a 2-byte little-endian value. {3,
     * 260} gives 02 00 03 00 04 01. Values outside the short range keep only their low 16 bits.
     */
    private void setUpData(int[] channels) {

        ByteBuffer buffer = ByteBuffer.allocate(PSCommand.BYTES_FOR_ELEMENTS_COUNT + (BYTES_FOR_CHANNEL * channels.length)).order(ByteOrder.LITTLE_ENDIAN);

        buffer.putShort((short) channels.length); //The Number of Channels to obey this command
        for (int channel : channels) {
            buffer.putShort((short) channel); //The Channel in Integer form
        }

        this.data = buffer.array();
    }

    @Override
    public String getContentString() {
        String content = "";

        for (int channel : channels) {
            content = content + channel + " ";
        }
        return content;
    }

}
