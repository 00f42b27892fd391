/*
 * Parses an AT-command response. On success, the bytes after the status are a little-endian 16-bit
 * length followed by text decoded as ISO-8859-1. On failure, the response text is null. The
 * reported length is only checked against the decoded text and logged on mismatch, never enforced.
 * Comparison treats two error responses as equal and compares texts without regard to case.
 */
package bratatix.wp.model.messages.pscommands.responses;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.StandardCharsets;

import bratatix.wp.util.ApplicationLogger;

public class PSCommandResponseATCommand extends PSCommandResponse{

    private String atCommandResponse;

    public PSCommandResponseATCommand(int messageId, int commandId, byte[] commandData){
        super(messageId, commandId, commandData, COMMAND_TYPE_AT_COMMAND);

        byte[] respData = null;

        // Only success responses carry text to parse.
        if(getErrorCode() == COMMAND_RESPONSE_SUCCESS) {
            try {
                // The body must hold at least the two-byte length header; an empty body is
                // rejected with its length in the message.
                int respHeaderSize = Short.BYTES;
                respData = getCommandResponseData();

                if (respData.length < respHeaderSize) {
                    throw new IllegalArgumentException("Command Response Data length is: " + respData.length);
                }

                ByteBuffer buffer = ByteBuffer.wrap(respData).order(ByteOrder.LITTLE_ENDIAN);

                // Masked to unsigned, so bytes 0xFF 0xFF give 65535 rather than -1.
                int respLength = buffer.getShort() & 0xFFFF;
                // ISO-8859-1 maps each byte to exactly one char, so the decoded length equals the
                // number of bytes after the header.
                CharsetDecoder decoder = StandardCharsets.ISO_8859_1.newDecoder();
                // Decodes every remaining byte, not just the reported length.
                this.atCommandResponse = decoder.decode(buffer).toString();

                // For a header of 0x02 0x00 followed by the four bytes "OK\r\n", the reported
                // length is 2 and the actual length is 4, so only a debug line is logged and the
                // text keeps all four bytes.
                if(respLength != this.atCommandResponse.length()){
                    ApplicationLogger.debug("AT command response reported length and actual length do not match");
                }

            } catch (Exception e) {
                // Any parse failure becomes an IllegalArgumentException that keeps the cause's
                // message.
                throw new IllegalArgumentException(e.getMessage());
            }
        }
        else{
            // getContentString then returns null for error responses.
            this.atCommandResponse = null;
        }

    }

//
// Getters & Setters
//

    public String getAtCommandResponse() {
        return atCommandResponse;
    }

//
// PSCommand
//
    public String getTypeString(){
        return "Response to AT Command";
    }

    public String getContentString(){
        return getAtCommandResponse();
    }

//
// Compare
//
    @Override
    public boolean doCompareResponseData(PSCommandResponse otherPSCommandResponse) {

        if(otherPSCommandResponse instanceof PSCommandResponseATCommand){
            String otherResponse = ((PSCommandResponseATCommand) otherPSCommandResponse).getAtCommandResponse();
            // error responses carry no AT response text
            if(this.atCommandResponse == null){
                return otherResponse == null;
            }
            // equalsIgnoreCase returns false when the other text is null.
            return this.atCommandResponse.equalsIgnoreCase(otherResponse);
        }

        return false;

    }

}
