package bratatix.wp.psconnection;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Methods and variables that define a TCP input connection
 *
 */
public class PSInConnection extends PSSocketConnection implements Runnable {
    /**
     * One read takes at most this many bytes. Longer messages arrive over several reads and are
     * joined in inBuffer.
     */
    private static final int MAX_SIZE_TO_READ = 4096;
    private PSConnectionDelegate delegate;
    private DataInputStream dataStream;
    private ByteBuffer inBuffer;
    private byte[] tempData;

    public PSInConnection(Socket socket, PSConnectionDelegate delegate) {
        super(socket);
        this.delegate = delegate;
        tempData = new byte[MAX_SIZE_TO_READ];
        // The buffer is always exactly full, so capacity() equals the number of unprocessed bytes
        // and is used as their count throughout.
        inBuffer = ByteBuffer.allocate(0).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Each call copies all pending bytes into a new buffer. A zero size leaves the buffer
     * untouched.
     */
    private void extendBuffer(byte[] bytes, int size) {
        if (0 == size)
            return;
        ByteBuffer newBuffer = ByteBuffer.allocate(inBuffer.capacity() + size).order(ByteOrder.LITTLE_ENDIAN);
        newBuffer.put(inBuffer.array());
        newBuffer.put(bytes, 0, size);
        inBuffer = newBuffer;
    }

    /**
     * Drops the first n bytes. n must not exceed capacity, or allocate fails on a negative size.
     */
    private void removeBytesFromBuffer(int n) {
        int newSize = inBuffer.capacity() - n;
        ByteBuffer newBuffer = ByteBuffer.allocate(newSize).order(ByteOrder.LITTLE_ENDIAN);
        newBuffer.put(inBuffer.array(), n, newSize);
        inBuffer = newBuffer;
    }

    /**
     * Processes the new message received from server
     *
     * @param messageLength length of the message body including its 2 CRC bytes
     * @return true if remained bytes to process
     */
    private boolean processInput(int messageLength) throws PSConnectionException {
        // messageLength includes the CRC. A header value of 10 gives messageLength 12, a 10-byte
        // body and the CRC in bytes 10-11.
        byte[] mesg = new byte[messageLength - PSConstants.BYTES_FOR_MESSAGE_CRC];
        inBuffer.position(0);
        inBuffer.get(mesg, 0, mesg.length);
        inBuffer.position(mesg.length);
        // A mismatch throws before anything is removed, so run() still finds the bad frame at the
        // buffer start and drops it there.
        if (inBuffer.getShort() != crc16(mesg)) {
            throw new PSConnectionException();
        }
        // The frame is removed before the delegate call, so the buffer already starts at the next
        // frame.
        removeBytesFromBuffer(messageLength);
        delegate.receivedBytes(mesg);
        // True when bytes of a further frame are already buffered, so run() parses them without
        // another read.
        return inBuffer.capacity() > 0;
    }

    @Override
    public void run() {
        boolean connected = true;
        boolean recv = true;
        try {
            InputStream in = socket.getInputStream();
            dataStream = new DataInputStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            delegate.connectionFailed(PSConnectionErrorCode.UNKNOWN);
            return;
        }

        // Keep reading from the InputStream until the connection is still opened
        int sizeNewData = 0;
        int mesgLen = 0;
        recv = true;

        while (connected) {
            // The interrupt is only seen between iterations. A blocked read ends when disconnect
            // closes the socket, and that path reports CONNECTION_ENDED.
            if (Thread.interrupted()) {
                // Reset interruption status flag, this connection is closed
                return;
            }
            try {
                if (recv) {
                    // Returns -1 at end of stream; the else branch treats that as disconnection.
                    sizeNewData = dataStream.read(tempData);
                    if (sizeNewData > 0) {
                        recv = false;
                        extendBuffer(tempData, sizeNewData);
                    } else {
                        // End of stream (disconnected)
                        connected = false;
                        delegate.connectionFailed(PSConnectionErrorCode.CONNECTION_ENDED);
                    }
                } else {
                    boolean process = false;
                    if (mesgLen == 0) {
                        // We still didn't processed the 4 byte length header
                        if (inBuffer.capacity() >= PSConstants.BYTES_FOR_MESSAGE_LENGTH) {
                            // There're enough bytes for header
                            inBuffer.position(0);
                            // mesgLen stays nonzero while the body is still incomplete, so the
                            // header is not parsed a second time.
                            mesgLen = inBuffer.getInt() + PSConstants.BYTES_FOR_MESSAGE_CRC;
                            removeBytesFromBuffer(PSConstants.BYTES_FOR_MESSAGE_LENGTH);
                            process = true;
                        } else {
                            // Still not enough bytes for header
                            recv = true;
                        }
                    } else {
                        // Header was previously processed, so just process body
                        process = true;
                    }

                    if (process) {
                        if (inBuffer.capacity() >= mesgLen) {
                            // There're enough bytes to process the complete message
                            recv = !processInput(mesgLen);
                            // Reset so that the next pass reads a fresh header.
                            mesgLen = 0;
                        } else {
                            // Still not enough bytes to process
                            recv = true;
                        }
                    }
                }
            } catch (IOException e) {
                connected = false;
                delegate.connectionFailed(PSConnectionErrorCode.CONNECTION_ENDED);
            } catch (PSConnectionException e) {
                // drop the corrupted message, so the bytes after it are read as the next one
                removeBytesFromBuffer(mesgLen);
                mesgLen = 0;
                // If bytes remain after the dropped frame, they are parsed before reading again.
                recv = inBuffer.capacity() == 0;
                delegate.connectionFailed(PSConnectionErrorCode.CRC_ERROR);
            }
        }
    }
}
