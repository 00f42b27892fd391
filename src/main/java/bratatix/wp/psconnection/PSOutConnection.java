/*
 * Writer side of a socket connection. sendBytes frames each body with buildPkt and appends the
 * packet to one pending buffer. run writes and flushes that buffer and clears it, looping until
 * its thread is interrupted or a write fails; a failed write reports CONNECTION_ENDED to the
 * delegate. Both methods hold lockBuffer, so sendBytes from a caller thread and the writer thread
 * never touch bytesToSend at the same time.
 */
package bratatix.wp.psconnection;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * Methods and variables that define a TCP output connection
 *
 */
public class PSOutConnection extends PSSocketConnection implements Runnable {

    private DataOutputStream dataStream;
    private PSConnectionDelegate delegate;
    private byte[] bytesToSend;
    /**
     * Guards bytesToSend, which the sending thread and the writer thread share.
     */
    private Object lockBuffer = new Object();

    public PSOutConnection(Socket socket, PSConnectionDelegate delegate) {
        super(socket);
        this.delegate = delegate;
        this.dataStream = null;
        this.bytesToSend = null;
    }

    @Override
    public void run() {
        try {
            OutputStream out = socket.getOutputStream();
            this.dataStream = new DataOutputStream(out);
        } catch (IOException e) {
            e.printStackTrace();
        }

        boolean connected = true;
        // The loop polls without waiting, so it spins while nothing is pending; interruption is
        // checked once per pass.
        while (connected) {
            if (Thread.interrupted()) {
                return;
            }
            synchronized (lockBuffer) {
                try {
                    if (bytesToSend != null && bytesToSend.length > 0) {
                        dataStream.write(bytesToSend);
                        dataStream.flush();
                        // Cleared only after a successful flush. Packets appended while a write is
                        // in progress wait for the lock, so none are lost.
                        bytesToSend = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    System.out.println("PSConnectionErrorCode.CONNECTION_ENDED");
                    delegate.connectionFailed(PSConnectionErrorCode.CONNECTION_ENDED);
                    connected = false;
                }
            }
        }
    }

    public void sendBytes(byte[] bytes) {
        synchronized (lockBuffer) {
            if (bytesToSend != null && bytesToSend.length > 0) {
                // There is data pending to be send
                byte[] packedBytes = buildPkt(bytes);
                ByteBuffer allBytes = ByteBuffer.allocate(bytesToSend.length + packedBytes.length);
                allBytes.put(bytesToSend);
                allBytes.put(packedBytes);
                bytesToSend = allBytes.array();
            } else {
                bytesToSend = buildPkt(bytes);
            }
        }
    }
}
