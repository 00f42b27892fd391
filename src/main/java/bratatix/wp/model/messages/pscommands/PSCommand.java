package bratatix.wp.model.messages.pscommands;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import bratatix.wp.model.messages.MessageFormatException;
import bratatix.wp.model.messages.PSMessage;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponse;

/**
 * A (bratatix) Command is a special type of message (mid=4). The payload (application data)
 * of the mid=4 has the form of:
 * - 2 bytes: Command id
 * - 2 bytes: Command type
 * - N bytes: Command data
 *
 * So, all commands extend this class and in general, they just put data into the 'data'
 * field.
 *
 */

public abstract class PSCommand extends PSMessage {

    /**
     * Starts equal to COMMAND_TYPE_UNDEFINED until a constructor sets the real type.
     */
    protected short commandType = -1;
    private PSCommandResponse response;
    private PSCommandDelegate delegate; //Notification mechanism

    //Each command always has an messageId
    private static int commandIdCounter = 0;
    private static Object commandCounterLock = new Object();

    //Command Types
    public static final short COMMAND_TYPE_GET_BASE_CHANNEL = 1;
    public static final short COMMAND_TYPE_SET_BASE_CHANNEL = 2;
    public static final short COMMAND_TYPE_READ_MULTICAST_GROUPS = 3;
    public static final short COMMAND_TYPE_ADD_DEVICES_MULTICAST_GROUPS = 4;
    public static final short COMMAND_TYPE_REMOVE_DEVICES_MULTICAST_GROUPS = 5;
    public static final short COMMAND_TYPE_SET_MULTICAST_GROUPS = 6;
    public static final short COMMAND_TYPE_BLACKLIST_CHANNEL = 7;
    public static final short COMMAND_TYPE_REMOVE_CHANNEL_BLACKLIST = 8;
    public static final short COMMAND_TYPE_READ_BLACKLISTED_CHANNELS = 9;
    public static final short COMMAND_TYPE_SET_BLACKLISTED_CHANNELS = 10;
    public static final short COMMAND_TYPE_FPGA_SET_REGISTER = 11;
    public static final short COMMAND_TYPE_FPGA_READ_REGISTER = 12;
    public static final short COMMAND_TYPE_SET_SIB = 13;
    public static final short COMMAND_TYPE_READ_SIB = 14;
    public static final short COMMAND_TYPE_SET_SDR_PARAMETER = 15;
    public static final short COMMAND_TYPE_PARAMETER = 16;
    public static final short COMMAND_TYPE_AT_COMMAND = 17;
    public static final short COMMAND_TYPE_SET_SCHEDULE_TRANSFER = 18;
    public static final short COMMAND_TYPE_GET_SCHEDULE_TRANSFER = 19;
    public static final short COMMAND_TYPE_RUN_MODE = 20;
    public static final short COMMAND_TYPE_STRING_PARAMETER = 21;
    public static final short COMMAND_TYPE_SAVE_CURRENT_STATE_AS_DEFAULT = 23;
    public static final short COMMAND_TYPE_SET_FREQ_SCAN = 24;
    public static final short COMMAND_TYPE_BS_FIRMWARE_UPGRADE = 25;
    public static final short COMMAND_TYPE_PING_REQUEST = 32;
    public static final short COMMAND_TYPE_ED_INPUT_QUEUE_SIZE = 33;
    public static final short COMMAND_TYPE_MCS_SETTINGS = 34;
    public static final short COMMAND_TYPE_MCS_VALUES = 35;
    public static final short COMMAND_TYPE_ED_RA_SLOTS = 36;
    public static final short COMMAND_TYPE_GET_LOGS = 46;
    public static final short COMMAND_TYPE_GET_DL_EARFCN = 57;
    public static final short COMMAND_TYPE_GET_UL_EARFCN = 58;
    public static final short COMMAND_TYPE_PUT_FILE_EX = 47;

    public static final short COMMAND_TYPE_UNDEFINED = -1;

    public static final int BYTES_FOR_ELEMENTS_COUNT = 2;

    public static final String JSON_KEY_CHANNEL = "channel";

    public PSCommand(int messageId, int commandId, byte[] messageData, short commandType, byte typeCode) {
        super(messageId, commandId, messageData, typeCode);
        this.commandType = commandType;
        this.response = null;
        delegate = null;
    }

    public PSCommand(int messageId, int commandId, byte[] messageData, short commandType) {
        this(messageId, commandId, messageData, commandType, PSMESSAGE_TYPE_COMMAND);
        delegate = null;
    }

    /**
     * Draws the id from the shared counter, unlike the other constructors, which take explicit
     * ids.
     */
    public PSCommand(byte[] messageData, short commandType, PSCommandDelegate delegate) {
        super(getNextCommandId(), messageData, PSMESSAGE_TYPE_COMMAND);
        this.commandType = commandType;
        this.response = null;
        this.delegate = delegate;
    }


    /**
     * Hands out 0, 1, 2, ... process-wide. The lock makes sure concurrent constructors never
     * receive the same id.
     */
    private static int getNextCommandId() {
        int nextMid = -1;
        synchronized (commandCounterLock) {
            nextMid = commandIdCounter;
            commandIdCounter++;
        }
        return nextMid;
    }


    /**
     * Payload is a 2-byte command id, a 2-byte type, then data, all little-endian; 4 is the two
     * shorts. Id 5, type 17 and 3 data bytes give 05 00 11 00 plus 3 bytes, 7 bytes in total.
     */
    @Override
    protected byte[] getMessageDataBytes() throws MessageFormatException {

        // applicationId is sent as the command id, and only its low 16 bits fit: 65536 is sent as
        // 0.
        short commandId = (short) (applicationId & 0xFFFF);

        ByteBuffer buffer = ByteBuffer.allocate(4 + data.length);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort(commandId);
        buffer.putShort(commandType);
        buffer.put(data);

        return buffer.array();
    }


    /**
     * Keeps 'control' data only, self data (helpful for delegates)
     */
    public void cleanData() {
        // Type, id, response and delegate are kept. A later encoding sends an empty data section.
        this.data = new byte[0];
    }


    public synchronized PSCommandResponse getResponse() {
        return response;
    }

    /**
     * The response is verified against the command. If its command type matches, it
     * is stored and, if self has a delegate registered, the delegate is notified.
     * - If types differ, then a warning message is printed in screen
     * - No delegate, just store the response
     */
    public synchronized void setResponse(PSCommandResponse response) {

        // A response of a different type is not stored and does not notify the delegate, so any
        // earlier response stays. The delegate runs while this command's lock is held, so other
        // threads calling getResponse wait until it returns.
        if (response.getCommandType() == getCommandType()) {

            this.response = response;
            if (delegate != null) {
                delegate.commandReceivedResponse(this);
            }
        } else {
            System.out.println("Missmatch in command types. This command is type " + getCommandType() + " and response is " + response.getCommandType());
        }
    }

    public PSCommandDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(PSCommandDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Each command must have a description string, that describes what it is
     */
    public abstract String getTypeString();

    /**
     * Depending on the actual type of command, there is a need to describe the content that carries.
     * Using this string is a way of generalization: All commands have it and so, any code working
     * with commands could take advantage of it
     */
    public abstract String getContentString();


    /**
     * A missing response reads "No Response"; otherwise the stored response's success flag decides
     * between "Done" and "Failed".
     */
    public String getStatusStr() {

        if (response == null) {
            return "No Response";
        }

        if (response.isSuccess()) {
            return "Done";
        } else {
            return "Failed";
        }
    }

    public short getCommandType() {
        return commandType;
    }

    @Override
    public String toString() {
        return getTypeString() + " " + getTypeString();
    }

}
