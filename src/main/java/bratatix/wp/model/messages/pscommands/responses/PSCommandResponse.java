/*
 * Base for parsed command responses. The first byte of the command data is read as a status code,
 * where zero means success. Subclasses take their fields from the bytes after it.
 * compareResponseData first checks that both error codes match and then hands the rest of the
 * comparison to the subclass hook.
 */
package bratatix.wp.model.messages.pscommands.responses;

import java.util.Arrays;

import bratatix.wp.model.messages.pscommands.PSCommand;

public abstract class PSCommandResponse extends PSCommand {

    public static final byte COMMAND_RESPONSE_SUCCESS = 0x00;
    public static final int BYTES_FOR_COMMAND_RESPONSE_STATUS = Byte.BYTES;

    private byte errorCode;

    public PSCommandResponse(int messageId, int commandId, byte[] commandData, short commandType){

        super(messageId,
                commandId,
                commandData,
                commandType,
                PSMESSAGE_TYPE_COMMAND_RESP);

        // Null or empty command data throws IllegalArgumentException, so every subclass
        // constructor also rejects it before doing its own parsing.
        try{
            int commandResponseStatusIdx = 0;
            // Status sits at index 0 of the command data.
            this.errorCode = commandData[commandResponseStatusIdx];
        }
        catch(Exception e){
            throw new IllegalArgumentException();
        }
    }

//
// Getter & Setter
//

    public byte getErrorCode() {
        return errorCode;
    }

    public boolean isSuccess(){
        return this.errorCode == COMMAND_RESPONSE_SUCCESS;
    }

    public byte[] getCommandResponseData(){

        // Drops the first byte of data; a payload of one byte or less gives an empty array, never
        // null.
        if(this.data.length > 1) {
            return Arrays.copyOfRange(this.data, 1, this.data.length);
        }
        else{
            return new byte[0];
        }
    }

//
// Other
//

    public boolean compareResponseData(PSCommandResponse otherPSCommandResponse)
    {
        boolean equal = false;

        // A null argument or a different error code gives false without calling the subclass.
        if(otherPSCommandResponse != null && this.errorCode == otherPSCommandResponse.getErrorCode()) {
            equal = doCompareResponseData(otherPSCommandResponse);
        }

        return equal;
    }

    /**
     * Called only after the error codes are known to match; each implementation returns false for
     * responses of another class.
     */
    protected abstract boolean doCompareResponseData(PSCommandResponse otherPSCommandResponse);

}
