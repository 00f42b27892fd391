/*
 * WebSocket server that serves one client at a time. The first connection to open becomes
 * currentConn, and later connections are closed. Text and binary frames from currentConn are
 * passed as bytes to WSConnectionManager.receivedBytes. sendMessage writes only to currentConn
 * while it is open and returns whether it did. Closing currentConn or calling stop clears it, so
 * the next client that connects is accepted.
 */
package bratatix.wp.psconnection;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Methods and variables that define a WebSockets connection
 *
 */
public class PSWSConnection extends WebSocketServer {
    private WebSocket currentConn;
    private WSConnectionManager connectionManager;

    public PSWSConnection(InetSocketAddress address, WSConnectionManager connectionManager) {
        super(address);
        this.connectionManager = connectionManager;
        this.currentConn = null;
        this.setTcpNoDelay(true);
        // Lets the listening port be bound again while sockets from an earlier connection are
        // still in TIME_WAIT.
        this.setReuseAddr(true); // a new server binds while the last connection's port is in TIME_WAIT
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        System.out.println("Web Socket: onOpen");
        // The first client to open becomes the single served connection.
        if (this.currentConn == null) {
            this.currentConn = conn;
        } else {
            // A repeat onOpen for the same connection is ignored; only a different connection is
            // closed.
            if (!this.currentConn.equals(conn)) {
                System.out.println("Web Socket: onOpen --> new connection. close");
                conn.close();
            }
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        System.out.println("Web Socket: onClose");
        if (this.currentConn != null) {
            // Clearing currentConn here is what lets the next client in; closing any other
            // connection leaves the current one in place.
            if (this.currentConn.equals(conn)) {
                this.currentConn = null;
                System.out.println("Close current connection");
            } else {
                System.out.println("Close other connection");
            }
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        // Text frames are turned into bytes with the platform default charset.
        this.receiveBytes(conn, message.getBytes());
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        // Binary frames are passed on as the buffer's backing array.
        this.receiveBytes(conn, message.array());
    }

    /**
     * Bytes from any connection other than currentConn close that connection. With no current
     * connection, the bytes are dropped and only logged.
     */
    public void receiveBytes(WebSocket conn, byte[] message) {
        if (this.currentConn != null) {
            if (this.currentConn.equals(conn)) {
                this.connectionManager.receivedBytes(message);
            } else {
                conn.close();
            }
        } else {
            System.out.println("Received bytes but connection is null");
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.out.println("Web Socket: onError");
    }

    @Override
    public void onStart() {
        System.out.println("Web Socket: onStart");
    }

    @Override
    public void stop() throws IOException, InterruptedException {
        System.out.println("Web Socket: stop");
        if (this.currentConn != null) {
            this.currentConn = null;
        }
        // Stops the server and waits up to 1000 ms for it to shut down.
        super.stop(1000);
    }

    /**
     * Any exception from send is caught and printed, so callers only see false.
     */
    public boolean sendMessage(byte[] msg) {
        boolean sent = false;
        try {
            if (this.currentConn != null) {
                if (this.currentConn.isOpen()) {
                    this.currentConn.send(msg);
                    sent = true;
                } else {
                    System.out.println("Trying to sendMessage but this.currentConn is not open");
                }
            } else {
                System.out.println("Trying to sendMessage but this.currentConn is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sent;
    }
}
