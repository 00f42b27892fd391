/*
 * Firmware-upgrade command (type 25) carrying a whole file. Either constructor only keeps an input
 * stream, and the stream is read the first time getMessageDataBytes runs. The command data is then
 * a 4-byte little-endian length followed by the file bytes, and the superclass prepends the
 * PSCommand header, so a 1000-byte file yields 1008 bytes.
 */
package bratatix.wp.model.messages.pscommands;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import bratatix.utils.files.FileUtils;
import bratatix.wp.model.messages.MessageFormatException;

public class PSCommandBSFirmwareUpgrade extends PSCommand {

    InputStream fileIs;
    private byte[] fileBytes = null;

    /**
     * 65 MiB cap, checked only by the File constructor.
     */
    private static final int MAX_BS_FW_FILE_BYTES = 68157440;
    private static final int BYTES_FOR_FILE_LENGTH = 4;

    public PSCommandBSFirmwareUpgrade(File file, PSCommandDelegate delegate) {
        super(null, PSCommand.COMMAND_TYPE_BS_FIRMWARE_UPGRADE, delegate);

        try {
            this.fileIs = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new IllegalArgumentException("File can not be opened");
        }

        if (file.length() > MAX_BS_FW_FILE_BYTES) {
            throw new IllegalArgumentException("File larger than max allowed");
        }
    }

    /**
     * No size check is possible on a bare stream; its whole content is read when the message is
     * first serialized.
     */
    public PSCommandBSFirmwareUpgrade(InputStream inputStream, PSCommandDelegate delegate) {
        super(null, PSCommand.COMMAND_TYPE_BS_FIRMWARE_UPGRADE, delegate);

        this.fileIs = inputStream;

    }

    @Override
    protected byte[] getMessageDataBytes() throws MessageFormatException {
        // Builds the data before the superclass serializes it, so data is empty until the first
        // send.
        setUpData();
        return super.getMessageDataBytes();
    }

    /**
     * Reads the file once and builds the command data from it.
     */
    private void setUpData() {

        // fileBytes doubles as a done flag, so repeated sends reuse the data instead of reading a
        // stream that is already exhausted.
        if (fileBytes == null) {
            try {
                fileBytes = FileUtils.toByteArray(fileIs);

                ByteBuffer buf = ByteBuffer.allocate(BYTES_FOR_FILE_LENGTH + fileBytes.length).order(ByteOrder.LITTLE_ENDIAN);

                //Size (4 bytes, LE)
                buf.putInt(fileBytes.length);
                //File content
                buf.put(fileBytes);

                this.data = buf.array();

            } catch (IOException e) {
                e.printStackTrace();
                // Read failures surface from getMessageDataBytes as MessageFormatException.
                throw new MessageFormatException();
            }
        }
    }

    @Override
    public String getTypeString() {
        return "BS Firmware upgrade";
    }

    @Override
    public String getContentString() {
        return "";
    }

}
