/*
 * Turns the payload of a received command-response message into a typed PSCommandResponse. It
 * reads a little-endian header of a 16-bit command id and a 16-bit command type, then passes the
 * remaining bytes to the class chosen by the type. Unknown types fall back to a generic response.
 * Any parse failure is logged and results in null instead of an exception.
 */
package bratatix.wp.model.messages.pscommands.responses;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import bratatix.utils.DatatypeConverter;
import bratatix.wp.model.messages.pscommands.PSCommand;
import bratatix.wp.util.ApplicationLogger;

public class PSCommandResponseFactory {

    public PSCommandResponseFactory() {}

    /**
     * messageType is used only in the log line; messageId is a short passed to int parameters, so
     * 0xFFFF arrives as -1.
     */
    public PSCommandResponse createCommandResponseFromData(short messageId, byte messageType, byte[] messageData){
        PSCommandResponse response = null;

        // Logs the full payload in hex before parsing, including payloads that will fail.
        ApplicationLogger.debug("Received Command Response. messageType: " + messageType + " messageId (seq): " + messageId +
                "message data: " + DatatypeConverter.printHexBinary(messageData));

        // Every exception here, including IllegalArgumentException from the response constructors,
        // is caught, so callers must handle a null result.
        try {
            int commandId;
            short commandType;

            ByteBuffer buffer = ByteBuffer.wrap(messageData).order(ByteOrder.LITTLE_ENDIAN);
            // Masked to unsigned: bytes 0x34 0x12 give 4660, and 0xFF 0xFF give 65535 instead of
            // -1.
            commandId = buffer.getShort() & 0xFFFF;
            // Kept as a signed short so it can be matched against the short command-type
            // constants.
            commandType = buffer.getShort();

            // Copies everything after the 4-byte header; a payload shorter than 4 bytes throws
            // before this, and exactly 4 bytes gives empty command data, which the base response
            // constructor rejects.
            byte[] commandData = new byte[buffer.capacity() - buffer.position()];
            buffer.get(commandData);

            // Each case passes the same id and command data to the constructor for that type; only
            // some constructors also take commandType.
            switch(commandType) {
                // The set and read register types both parse status, index and content; the set
                // type then also requires exactly four content bytes.
                case PSCommand.COMMAND_TYPE_FPGA_SET_REGISTER:
                    response = new PSCommandResponseFPGASetRegister(messageId, commandId, commandData, commandType);
                    break;
                case PSCommand.COMMAND_TYPE_FPGA_READ_REGISTER:
                    response = new PSCommandResponseFPGAReadRegister(messageId, commandId, commandData, commandType);
                    break;
                // The remaining cases build fixed-type responses whose constructors supply their
                // own command type.
                case PSCommand.COMMAND_TYPE_AT_COMMAND:
                    response = new PSCommandResponseATCommand(messageId, commandId, commandData);
                    break;
                case PSCommand.COMMAND_TYPE_READ_BLACKLISTED_CHANNELS:
                    response = new PSCommandResponseReadBlacklistedChannels(messageId, commandId, commandData, commandType);
                    break;
                case PSCommand.COMMAND_TYPE_PARAMETER:
                    response = new PSCommandResponseBSParameter(messageId, commandId, commandData);
                    break;
                case PSCommand.COMMAND_TYPE_STRING_PARAMETER:
                    response = new PSCommandResponseStringParameter(messageId, commandId, commandData);
                    break;
                case PSCommand.COMMAND_TYPE_RUN_MODE:
                    response = new PSCommandResponseRunMode(messageId, commandId, commandData);
                    break;
                case PSCommand.COMMAND_TYPE_READ_SIB:
                    response = new PSCommandResponseReadSIB(messageId, commandId, commandData);
                    break;
                case PSCommand.COMMAND_TYPE_READ_MULTICAST_GROUPS:
                    response = new PSCommandResponseReadMulticastGroups(messageId, commandId, commandData);
                    break;
                case PSCommand.COMMAND_TYPE_BS_FIRMWARE_UPGRADE:
                    response = new PSCommandResponseBSFirmwareUpgrade(messageId, commandId, commandData);
                    break;
                case PSCommand.COMMAND_TYPE_GET_SCHEDULE_TRANSFER:
                    response = new PSCommandResponseGetScheduleTransfer(messageId, commandId, commandData);
                    break;
                case PSCommand.COMMAND_TYPE_MCS_SETTINGS:
                    response = new PSCommandResponseMCSSetting(messageId, commandId, commandData);
                    break;
                case PSCommand.COMMAND_TYPE_MCS_VALUES:
                    response = new PSCommandResponseMCSValue(messageId, commandId, commandData);
                    break;
                case PSCommand.COMMAND_TYPE_ED_RA_SLOTS:
                    response = new PSCommandResponseEDRASlots(messageId, commandId, commandData);
                    break;
                case PSCommand.COMMAND_TYPE_GET_LOGS:
                    response = new PSCommandResponseLogFile(messageId, commandId, commandData);
                    break;
                case PSCommand.COMMAND_TYPE_GET_DL_EARFCN:
                    response = new PSCommandResponseGetBaseChannel(messageId, commandId, commandData);
                    break;
                case PSCommand.COMMAND_TYPE_GET_UL_EARFCN:
                    response = new PSCommandResponseGetULBaseChannel(messageId, commandId, commandData);
                    break;
                // Any type not listed above becomes a generic response that keeps the raw bytes
                // for hex display and byte-wise comparison.
                default:
                    response = new PSCommandResponseGeneric(messageId, commandId, commandData, commandType);

            }

        } catch (Exception e) {
            // The stack trace goes to standard error, separate from the application log.
            ApplicationLogger.debug("Command response with wrong format");
            e.printStackTrace();
        }

        // Null when parsing failed.
        return response;
    }
}
