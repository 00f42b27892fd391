/*
 * AT command (type 17) whose data is a 2-byte little-endian length followed by the command's
 * US-ASCII bytes. The constructor trims the string and strips CR and LF before encoding it, and
 * setAtCommand rebuilds the data for a new string.
 */
package bratatix.wp.model.messages.pscommands;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Type 17. AT Command
 *
 */
public class PSCommandATCommand extends PSCommand{

    public static final int BYTES_FOR_AT_COMMAND_LENGTH = 2;
    private String atCommand;

    public PSCommandATCommand(String atCommand, PSCommandDelegate delegate) {
        super(null, PSCommand.COMMAND_TYPE_AT_COMMAND, delegate);

        //Trim input string and remove line breaks
        this.atCommand = atCommand.trim().replaceAll("(\\r|\\n)", "");

        setUpData(this.atCommand);

        //Force ASCII encoding
        CharsetEncoder asciiEncoder = StandardCharsets.US_ASCII.newEncoder();
        // The check runs on the constructor argument after the data is already built. US_ASCII
        // encoding replaces unmappable characters with '?', so this check is what rejects them.
        boolean canEncode = asciiEncoder.canEncode(atCommand);
        if (!canEncode) {
            throw new IllegalArgumentException("Only US-ASCII chars allowed");
        }
    }

    /**
     * Encodes the atCommand field; for example, "AT" gives 02 00 41 54.
     */
    private void setUpData(String atCmd){

        byte[] atCmdBytes = atCommand.getBytes(StandardCharsets.US_ASCII);
        ByteBuffer buf = ByteBuffer.allocate(BYTES_FOR_AT_COMMAND_LENGTH + atCmdBytes.length).order(ByteOrder.LITTLE_ENDIAN);

        //String len
        buf.putShort((short) atCmdBytes.length);
        //String data
        buf.put(atCmdBytes);

        this.data = buf.array();
    }

    /**
     * Stores the string as given, without the trimming or ASCII check that the constructor
     * applies.
     */
    public void setAtCommand(String atCmd){
        this.atCommand = atCmd;
        setUpData(this.atCommand);
    }

    public String getAtCommand() {
        return atCommand;
    }

    @Override
    public String getTypeString() {
        return "AT Command";
    }

    @Override
    public String getContentString() {
        return atCommand;
    }

}
