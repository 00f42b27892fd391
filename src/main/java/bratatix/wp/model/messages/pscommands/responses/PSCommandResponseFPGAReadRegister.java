/*
 * Parses an FPGA register response. On success, the command data holds the status, a register
 * index byte and register content. The content must be non-empty and a whole multiple of four
 * bytes. Error responses set the index to -1 and the content to null. Comparison and display use
 * those two fields.
 */
package bratatix.wp.model.messages.pscommands.responses;

import java.util.Arrays;

import bratatix.utils.DatatypeConverter;

public class PSCommandResponseFPGAReadRegister extends PSCommandResponse {

    /**
     * Protected so the set-register subclass can add its own length rule after this constructor
     * runs.
     */
    protected byte registerIdx;
    protected byte[] registerContent;

    public PSCommandResponseFPGAReadRegister(int messageId, int commandId, byte[] commandData, short commandType) {
        super(messageId, commandId, commandData, commandType);

        if(getErrorCode() == COMMAND_RESPONSE_SUCCESS) {
            try {
                // Command data of a single byte has no index and throws here, which is rethrown as
                // IllegalArgumentException.
                this.registerIdx = commandData[1];
                // Takes every byte after the index; exactly two bytes of command data give empty
                // content, which is rejected below.
                this.registerContent = Arrays.copyOfRange(commandData, 2, commandData.length);

            } catch (Exception e) {
                throw new IllegalArgumentException();
            }

            // Content of 8 bytes passes, while 0 or 6 bytes throw.
            if (this.registerContent.length == 0 || this.registerContent.length % Integer.BYTES != 0 )
                throw new IllegalArgumentException();

        }
        else{
            // These sentinels are what comparison sees for error responses.
            this.registerIdx = -1;
            this.registerContent = null;
        }
    }

//
// PSCommandResponse
//

    @Override
    public boolean doCompareResponseData(PSCommandResponse otherPSCommandResponse) {

        if(otherPSCommandResponse instanceof PSCommandResponseFPGAReadRegister){
            PSCommandResponseFPGAReadRegister otherFpga = (PSCommandResponseFPGAReadRegister)otherPSCommandResponse;

            // Arrays.equals is true when both contents are null, so two error responses with the
            // same code compare equal.
            return this.registerIdx == otherFpga.getRegisterIdx() &&
                   Arrays.equals(this.registerContent, otherFpga.getRegisterContent());
        }

        return false;
    }

//
// Getter & Setter
//

    public byte getRegisterIdx() {
        return registerIdx;
    }

    public byte[] getRegisterContent() {
        return registerContent;
    }

//
// PSCommand
//

    @Override
    public String getTypeString() {
        return "Resp to FPGA Read Register";
    }

    @Override
    public String getContentString() {
        String content;
        // The content string is the index, a space and the content in hex; error responses show
        // "Error".
        if (getErrorCode() == COMMAND_RESPONSE_SUCCESS)
            content = new StringBuilder().append(this.registerIdx).append(" ").append(DatatypeConverter.printHexBinary(this.registerContent)).toString();
        else
            content = "Error";
        return content;
    }
}
