/*
 * Fallback response for command types with no dedicated parser. It keeps the raw bytes, compares
 * the bytes after the status and shows the data in hex on success or "Error" otherwise.
 */
package bratatix.wp.model.messages.pscommands.responses;

import java.util.Arrays;

import bratatix.utils.DatatypeConverter;

public class PSCommandResponseGeneric extends PSCommandResponse {

    public PSCommandResponseGeneric(int messageId, int commandId, byte[] commandData, short commandType) {
        super(messageId, commandId, commandData, commandType);
    }

    @Override
    public boolean doCompareResponseData(PSCommandResponse otherPSCommandResponse) {

        if(otherPSCommandResponse instanceof PSCommandResponseGeneric){

            // The error code was already compared by the base class, so only the body bytes after
            // the status matter here.
            return Arrays.equals(this.getCommandResponseData(), otherPSCommandResponse.getCommandResponseData());
        }

        return false;
    }

//
// PSCommand
//
    @Override
    public String getTypeString() {
        // The label is "Resp to " followed by applicationId.
        return new StringBuilder().append("Resp to ").append(this.applicationId).toString();
    }

    @Override
    public String getContentString() {
        String content;
        // On success the hex string covers all of data, while comparison skips its first byte.
        if (getErrorCode() == COMMAND_RESPONSE_SUCCESS)
            content = DatatypeConverter.printHexBinary(this.data);
        else
            content = "Error";
        return content;
    }
}
