package bratatix.wp.psconnection;

import java.net.Socket;
import java.net.SocketException;

/**
 * Define any underlying I/O socket connection
 * <p>
 * extended by {@link PSInConnection} and {@link PSOutConnection}
 *
 */
public abstract class PSSocketConnection extends PSConnection {
    protected Socket socket;

    public PSSocketConnection(Socket socket) {
        this.socket = socket;
        try {
            // Both the in and the out connection set this on the same socket. It leaves Nagle's
            // algorithm on, so small frames may be combined.
            this.socket.setTcpNoDelay(false);
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }
}
