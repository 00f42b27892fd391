/*
 * Parses a numeric parameter response. A value is set only when the status is success and exactly
 * four little-endian bytes follow it; every other case leaves the value null without raising an
 * error.
 */
package bratatix.wp.model.messages.pscommands.responses;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Objects;

public class PSCommandResponseBSParameter extends PSCommandResponse{

    /**
     * Null means there was no value: an error status or a body of the wrong size.
     */
    private Long value = null;

    public PSCommandResponseBSParameter(int messageId, int commandId, byte[] commandData){
        super(messageId, commandId, commandData, COMMAND_TYPE_PARAMETER);

        // The wrapped buffer starts at index 1, past the status byte; command data of length zero
        // has already been rejected by the base constructor.
        ByteBuffer buffer = ByteBuffer.wrap(commandData, 1, commandData.length-1).order(ByteOrder.LITTLE_ENDIAN);

        if(getErrorCode() == COMMAND_RESPONSE_SUCCESS) {

            // A body of any length other than 4 is accepted but leaves the value null.
            if (commandData.length-1 == Integer.BYTES){
                try {
                    // The signed int is widened to long, so bytes FF FF FF FF give -1, not
                    // 4294967295.
                    this.value = (long)buffer.getInt();
                } catch(Exception e) {
                    throw new IllegalArgumentException();
                }
            }
        }
    }

//
// Getter & Setter
//

    public Long getValue() {
        return value;
    }

    @Override
    public String getTypeString() {
        return "Response to Parameter Command";
    }

    @Override
    public String getContentString() {
        return "";
    }

    @Override
    public boolean doCompareResponseData(PSCommandResponse otherPSCommandResponse) {

        if(otherPSCommandResponse instanceof PSCommandResponseBSParameter){
            // Two responses that both lack a value compare equal.
            return Objects.equals(this.value, ((PSCommandResponseBSParameter) otherPSCommandResponse).getValue());
        }

        return false;
    }

}
