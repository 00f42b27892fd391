/*
 * Get-logs command (type 46) built from a stream. The constructor reads the stream at once into
 * fileBytes and packs a 4-byte little-endian length plus those bytes as the command data.
 * getFileContent returns those bytes, and later serializations reuse the same data.
 */
package bratatix.wp.model.messages.pscommands;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import bratatix.utils.files.FileUtils;
import bratatix.wp.model.messages.MessageFormatException;

/**
 * Type 46. Download logs
 *
 */
public class PSCommandDownloadLogs extends PSCommand{

    InputStream fileIs;
    private byte[] fileBytes = null;

    private static final int MAX_BS_FW_FILE_BYTES = 68157440;
    private static final int BYTES_FOR_FILE_LENGTH = 4;

    public PSCommandDownloadLogs(InputStream inputStream, PSCommandDelegate delegate) {
        super(null, PSCommand.COMMAND_TYPE_GET_LOGS, delegate);
        this.fileIs = inputStream;
        // Reading here makes a stream failure surface from the constructor as
        // MessageFormatException.
        setUpData();
    }

    /**
     * To be invoked by the delegate when a response is received from this command
     */
    public byte[] getFileContent() throws MessageFormatException {
        // Returns the bytes read from the constructor's stream, including after cleanData empties
        // the command data.
        return fileBytes;
    }


    @Override
    public byte[] getMessageDataBytes() throws MessageFormatException {
        // Does nothing further after the constructor, because fileBytes is already set.
        setUpData();
        return super.getMessageDataBytes();
    }

    /**
     * Reads the stream once and builds the command data from it.
     */
    private void setUpData() {

        // Only the first call reads; the stream is consumed after it. An empty stream gives data
        // 00 00 00 00.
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
                throw new MessageFormatException();
            }
        }
    }

    @Override
    public String getTypeString() {
        return "Download Logs";
    }

    @Override
    public String getContentString() {
        return "";
    }

}
