/*
 * Parses a random-access slot response holding two little-endian 16-bit counts: normal and slow
 * MCS. They are read only on success when exactly four bytes follow the status. Otherwise both
 * counts stay 0. The content string leaves out any count equal to -1.
 */
package bratatix.wp.model.messages.pscommands.responses;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PSCommandResponseEDRASlots extends PSCommandResponse {

    /**
     * Default 0 stays in place for error responses and for bodies that are not exactly four bytes.
     */
    protected short numRaSlots = 0;
    protected short numRaSlotsSlowMcs = 0;

    public PSCommandResponseEDRASlots(int messageId, int commandId, byte[] commandData) {
        super(messageId, commandId, commandData, COMMAND_TYPE_ED_RA_SLOTS);

        // Skips the status byte; buffer.remaining() is therefore the body length.
        ByteBuffer buffer = ByteBuffer.wrap(commandData, 1, commandData.length-1).order(ByteOrder.LITTLE_ENDIAN);

        if(getErrorCode() == COMMAND_RESPONSE_SUCCESS) {

            // Any other body size is accepted silently, with both counts left at 0.
            if (buffer.remaining() == Short.BYTES * 2){

                // Read as signed shorts, so bytes 0x0A 0x00 give 10 and 0xFF 0xFF give -1, which
                // the content string then omits.
                this.numRaSlots = buffer.getShort();
                this.numRaSlotsSlowMcs = buffer.getShort();
            }
        }
    }

//
// PSCommand
//

    @Override
    public String getTypeString() { return "Response to SET/GET RA Setting"; }

    @Override
    public String getContentString() {

        StringBuilder sb = new StringBuilder();

        // With counts 10 and -1 the text is "RA Slots 10"; with -1 and 3 it starts with a space,
        // as " RA Slots (slow MCS) 3".
        if (numRaSlots != -1) {
            sb.append("RA Slots " + numRaSlots);
        }

        if (numRaSlotsSlowMcs != -1) {
            sb.append(" RA Slots (slow MCS) " + numRaSlotsSlowMcs);
        }

        return sb.toString();
    }

//
// Getter & Setter
//

    public short getRASlots(){
        return numRaSlots;
    }

    public short getRASlotsSlowMcs(){
        return numRaSlotsSlowMcs;
    }

//
// PScommandResponse
//

    @Override
    public boolean doCompareResponseData(PSCommandResponse otherPSCommandResponse) {

        if(otherPSCommandResponse instanceof PSCommandResponseEDRASlots otherSlots) {

            // Both counts must match; the error code has already been compared by the base class.
            return this.numRaSlots == otherSlots.getRASlots() &&
                   this.numRaSlotsSlowMcs == otherSlots.getRASlotsSlowMcs();
        }

        return false;
    }

}
