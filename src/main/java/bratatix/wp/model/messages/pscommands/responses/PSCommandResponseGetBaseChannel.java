/*
 * Holds a base-channel response: a little-endian 32-bit channel read after the status byte on
 * success, or -1 on error. A second constructor builds an equivalent success response directly
 * from a known channel value.
 */
package bratatix.wp.model.messages.pscommands.responses;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PSCommandResponseGetBaseChannel extends PSCommandResponse {

    private int channel;

    public PSCommandResponseGetBaseChannel(int messageId, int commandId, byte[] data) {

        super(messageId, commandId, data, COMMAND_TYPE_GET_DL_EARFCN);

        // Wraps the whole array, so the position must be moved past the status byte before
        // reading.
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);

        if (isSuccess()) {
            // Index 1 is just past the status byte.
            buffer.position(1);
            // Fewer than four bytes after the status throw BufferUnderflowException directly,
            // without being converted to IllegalArgumentException.
            this.channel = buffer.getInt();
        } else {
            // -1 marks an error response in both the getter and the content text.
            this.channel = -1;
        }
    }

    /**
     * The one-byte zero payload gives status 0, so the built response counts as a success and
     * compares against parsed successes by channel alone.
     */
    public PSCommandResponseGetBaseChannel(int messageId, int commandId, int channel) {

        super(messageId, commandId, new byte[1], COMMAND_TYPE_GET_DL_EARFCN);
        this.channel = channel;
    }

//
// Getter & Setter
//

    public int getBaseChannel() { return channel; }
    public String getTypeString(){ return "Response to Read Base Frequency"; }
    public String getContentString(){ return "Frequency: " + this.channel; }

//
// Other
//

    @Override
    public boolean doCompareResponseData(PSCommandResponse otherPSCommandResponse) {

        if(otherPSCommandResponse instanceof  PSCommandResponseGetBaseChannel){
            // Equal channels compare equal, including two error responses that both hold -1.
            return this.channel == ((PSCommandResponseGetBaseChannel)otherPSCommandResponse).getBaseChannel();
        }

        return false;
    }
}
