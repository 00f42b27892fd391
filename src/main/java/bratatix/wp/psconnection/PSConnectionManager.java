package bratatix.wp.psconnection;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import bratatix.wp.util.ApplicationLogger;

/**
 * Abstract class for a connection to any type of medium
 *
 */

public abstract class PSConnectionManager implements PSConnectionDelegate {
    /**
     * Time period to establish the connection
     */
    public static final int PSCONNECT_TIMEOUT = 5 * 1000;
    /**
     * Milliseconds. If authentication has not completed this long after connect, the manager
     * disconnects and reports TIME_OUT.
     */
    public static final int PS_AUTHENTICATE_TIMEOUT = 5 * 1000;


    protected String host;
    protected int port;
    protected PSConnectionManagerDelegate delegate;
    /**
     * These flags are atomic because the reader thread, the timer thread and callers of sendBytes
     * all read or set them.
     */
    protected AtomicBoolean authenticated;
    protected AtomicBoolean receivedBaseStationId;
    /**
     * Holds the base station id first, then every message received after authentication.
     */
    protected BlockingQueue<byte[]> inMessages;

    /**
     * Constructor
     *
     * @param host       Host name of the application or and IP address
     * @param port       TCP port for the application
     * @param delegate   to send callbacks of the status of the connection
     * @param inMessages list of containing message received from the connection with the base station
     */
    public PSConnectionManager(String host, int port, PSConnectionManagerDelegate delegate,
                               BlockingQueue<byte[]> inMessages) {
        this.delegate = delegate;
        this.host = host;
        this.port = port;
        authenticated = new AtomicBoolean(false);
        receivedBaseStationId = new AtomicBoolean(false);
        this.inMessages = inMessages;
    }

    /**
     * Connect to the specified host and port
     *
     * @throws PSConnectionException if the connection can not be established
     */
    public abstract void connect() throws PSConnectionException;

    /**
     * Disconnects the current connection. Does nothing if the current connection is closed
     */
    public abstract void disconnect();

    /**
     * Sends bytes throw the current connection. Does nothing if the current connection is not open
     *
     * @param bytes to send
     */
    public abstract void sendBytes(byte[] bytes);

    /**
     * @return get the instance variable AtomicBoolean that handles if the connection has been authenticated
     */
    public AtomicBoolean isAuthenticated() {
        // Returns the live flag, not a snapshot, so callers see later changes and could also set
        // it.
        return authenticated;
    }

    public boolean getReceivedBaseStationId() {
        return receivedBaseStationId.get();
    }

    @Override
    public abstract void receivedBytes(byte[] bytes);

    @Override
    public void connectionFailed(PSConnectionErrorCode errorCode) {
        // A null delegate is allowed. The failure is still logged.
        if (delegate != null) {
            delegate.connectionFailed(errorCode);
        }
        ApplicationLogger.debug("connection failed ERR: " + errorCode);
    }

    /**
     * Gets the host of the connection
     */
    public String getHost() {
        return host;
    }

    /**
     * Gets the messages queue
     */
    public BlockingQueue<byte[]> getInMessagesQueue() {
        return inMessages;
    }
}
