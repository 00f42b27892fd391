package bratatix.wp.model.messages.pscommands.responses;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import bratatix.utils.DatatypeConverter;
import bratatix.wp.util.ApplicationLogger;

public class PSCommandResponseFactory {

    public PSCommandResponseFactory() {}

    public PSCommandResponse createCommandResponseFromData(short messageId, byte messageType, byte[] messageData){
        PSCommandResponse response = null;

        ApplicationLogger.debug("Received Command Response. messageType: " + messageType + " messageId (seq): " + messageId +
                "message data: " + DatatypeConverter.printHexBinary(messageData));

        try {
            int commandId;
            short commandType;

            ByteBuffer buffer = ByteBuffer.wrap(messageData).order(ByteOrder.LITTLE_ENDIAN);
            commandId = buffer.getShort() & 0xFFFF;
            commandType = buffer.getShort();

            byte[] commandData = new byte[buffer.capacity() - buffer.position()];
            buffer.get(commandData);

            switch(commandType) {
                case 11:
                    response = new PSCommandResponseFPGASetRegister(messageId, commandId, commandData, commandType);
                    break;
                case 12:
                    response = new PSCommandResponseFPGAReadRegister(messageId, commandId, commandData, commandType);
                    break;
                case 17:
                    response = new PSCommandResponseATCommand(messageId, commandId, commandData);
                    break;
                case 9:
                    response = new PSCommandResponseReadBlacklistedChannels(messageId, commandId, commandData, commandType);
                    break;
                case 16:
                    response = new PSCommandResponseBSParameter(messageId, commandId, commandData);
                    break;
                case 21:
                    response = new PSCommandResponseStringParameter(messageId, commandId, commandData);
                    break;
                case 20:
                    response = new PSCommandResponseRunMode(messageId, commandId, commandData);
                    break;
                case 14:
                    response = new PSCommandResponseReadSIB(messageId, commandId, commandData);
                    break;
                case 3:
                    response = new PSCommandResponseReadMulticastGroups(messageId, commandId, commandData);
                    break;
                case 25:
                    response = new PSCommandResponseBSFirmwareUpgrade(messageId, commandId, commandData);
                    break;
                case 19:
                    response = new PSCommandResponseGetScheduleTransfer(messageId, commandId, commandData);
                    break;
                case 34:
                    response = new PSCommandResponseMCSSetting(messageId, commandId, commandData);
                    break;
                case 35:
                    response = new PSCommandResponseMCSValue(messageId, commandId, commandData);
                    break;
                case 36:
                    response = new PSCommandResponseEDRASlots(messageId, commandId, commandData);
                    break;
                case 46:
                    response = new PSCommandResponseLogFile(messageId, commandId, commandData);
                    break;
                case 57:
                    response = new PSCommandResponseGetBaseChannel(messageId, commandId, commandData);
                    break;
                case 58:
                    response = new PSCommandResponseGetULBaseChannel(messageId, commandId, commandData);
                    break;
                default:
                    response = new PSCommandResponseGeneric(messageId, commandId, commandData, commandType);

            }

        } catch (Exception e) {
            ApplicationLogger.debug("Command response with wrong format");
            e.printStackTrace();
        }

        return response;
    }
}
