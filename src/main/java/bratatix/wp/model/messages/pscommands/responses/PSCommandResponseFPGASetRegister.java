/*
 * Parses a set-register response exactly like a read-register one and then also requires the
 * content to be exactly four bytes on success. It inherits comparison and display unchanged.
 */
package bratatix.wp.model.messages.pscommands.responses;

public class PSCommandResponseFPGASetRegister extends PSCommandResponseFPGAReadRegister {

    public PSCommandResponseFPGASetRegister(int messageId, int commandId, byte[] commandData, short commandType) {
        super(messageId, commandId, commandData, commandType);

        if(getErrorCode() == COMMAND_RESPONSE_SUCCESS) {

            // Runs after the parent check, so this narrows the rule from "a multiple of four" to
            // exactly one group of four bytes.
            if(this.registerContent.length != 4)
                throw new IllegalArgumentException();
        }
    }
}
