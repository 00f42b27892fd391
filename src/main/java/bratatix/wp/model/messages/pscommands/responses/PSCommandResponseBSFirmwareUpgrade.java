/*
 * Parses a firmware-upgrade response. On success, the first four bytes after the status are read
 * as a little-endian int result code. Error responses leave the result null, and comparison treats
 * two null results as equal.
 */
package bratatix.wp.model.messages.pscommands.responses;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Objects;

public class PSCommandResponseBSFirmwareUpgrade extends PSCommandResponse {

    private Integer firmwareUpgradeErrCode;

    public PSCommandResponseBSFirmwareUpgrade(int messageId, int commandId, byte[] commandData){
        super(messageId, commandId, commandData, COMMAND_TYPE_BS_FIRMWARE_UPGRADE);

        byte[] respData = null;

        // Only success responses are parsed; bytes after the first four are ignored.
        if(getErrorCode() == COMMAND_RESPONSE_SUCCESS) {
            try {
                respData = getCommandResponseData();
                ByteBuffer buffer = ByteBuffer.wrap(respData).order(ByteOrder.LITTLE_ENDIAN);
                // Fewer than four bytes after the status throw BufferUnderflowException, which is
                // rethrown as IllegalArgumentException.
                firmwareUpgradeErrCode = buffer.getInt();
            } catch(Exception e) {
                throw new IllegalArgumentException(e.getMessage());
            }
        }
        else{
            // Null here lets callers tell an error response apart from any real result code,
            // including 0.
            firmwareUpgradeErrCode = null;
        }
    }

//
// Getter & Setter
//

    public Integer getFirmwareUpgradeResult() {
        return firmwareUpgradeErrCode;
    }

    @Override
    public String getTypeString() {
        return null;
    }

    @Override
    public String getContentString() {
        return null;
    }

    @Override
    public boolean doCompareResponseData(PSCommandResponse otherPSCommandResponse) {

        if(otherPSCommandResponse instanceof PSCommandResponseBSFirmwareUpgrade){
            // Objects.equals is true when both results are null.
            return Objects.equals(this.firmwareUpgradeErrCode, ((PSCommandResponseBSFirmwareUpgrade) otherPSCommandResponse).getFirmwareUpgradeResult());
        }

        return false;
    }
}
