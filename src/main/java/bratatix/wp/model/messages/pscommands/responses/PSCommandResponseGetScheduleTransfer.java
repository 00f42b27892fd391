/*
 * Parses a schedule-transfer query response with the same field order that
 * PSCommandSetScheduleTransfer writes. The body holds the device UUID, a flag byte and, only when
 * the flag is 1, little-endian 16-bit interval and window values. Fields default to -1 so that
 * missing values stay recognisable. Comparison checks all four fields.
 */
package bratatix.wp.model.messages.pscommands.responses;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import bratatix.wp.psconnection.PSConstants;

public class PSCommandResponseGetScheduleTransfer extends PSCommandResponse {

    /**
     * Sized by PSConstants.BYTES_FOR_UUID; this field is null for error responses.
     */
    private byte[] deviceUuid;
    private byte flag;
    private int interval;
    private int window;

    public PSCommandResponseGetScheduleTransfer(int messageId, int commandId, byte[] commandData){
        super(messageId, commandId, commandData, COMMAND_TYPE_GET_SCHEDULE_TRANSFER);

        // flag
        // 00 = release schedule transfer
        // 01 = schedule transfer active, interval and window are set
        this.deviceUuid = new byte[PSConstants.BYTES_FOR_UUID];
        // The -1 defaults remain for error responses, and interval and window also remain -1 when
        // the flag is not 1.
        this.flag = -1;
        this.interval = -1;
        this.window = -1;


        // Skips the status byte so reads start at the UUID.
        ByteBuffer buffer = ByteBuffer.wrap(commandData, 1, commandData.length-1).order(ByteOrder.LITTLE_ENDIAN);

        if(getErrorCode() == COMMAND_RESPONSE_SUCCESS) {
            try {
                // Fills the whole UUID array; a body too short for the UUID, the flag or the two
                // shorts throws, which is rethrown as IllegalArgumentException.
                buffer.get(this.deviceUuid);
                this.flag = buffer.get();
                // Only flag 1 carries interval and window; any other flag leaves both at -1.
                if(this.flag == 1){
                    // Masked to unsigned, so bytes 0x2C 0x01 give 300 and 0xFF 0xFF give 65535.
                    this.interval = (0xFFFF & buffer.getShort());
                    this.window = (0xFFFF & buffer.getShort());
                }
            } catch(Exception e) {
                throw new IllegalArgumentException();
            }
        }
        else{
            // Replaces the preallocated array, so getDeviceUuid returns null for error responses.
            this.deviceUuid = null;
        }

    }

//
// PSCommand
//

    @Override
    public String getTypeString() {
        return "Response to Get Schedule Transfer";
    }

    @Override
    public String getContentString() {

        // Any flag other than 1, including the -1 of an error response, displays as "release".
        if(this.flag == 1) {
            StringBuilder str = new StringBuilder("Set interval = ");
            str.append(this.interval).append(", window = ").append(this.window);
            return str.toString();
        } else {
            return "release";
        }
    }

//
// Getter
//

    public byte[] getDeviceUuid() {
        return deviceUuid;
    }

    public byte getFlag() {
        return flag;
    }

    public int getInterval() {
        return interval;
    }

    public int getWindow() {
        return window;
    }

//
// PSCommandReponse
//

    @Override
    public boolean doCompareResponseData(PSCommandResponse otherPSCommandResponse) {

        if(otherPSCommandResponse instanceof PSCommandResponseGetScheduleTransfer) {

            // Arrays.equals treats two null UUIDs as equal, so two error responses with the same
            // code compare equal.
            return  Arrays.equals(this.deviceUuid, ((PSCommandResponseGetScheduleTransfer) otherPSCommandResponse).getDeviceUuid()) &&
                    this.flag == ((PSCommandResponseGetScheduleTransfer) otherPSCommandResponse).getFlag() &&
                    this.interval == ((PSCommandResponseGetScheduleTransfer) otherPSCommandResponse).getInterval() &&
                    this.window == ((PSCommandResponseGetScheduleTransfer) otherPSCommandResponse).getWindow();
        }

        return false;
    }

}
