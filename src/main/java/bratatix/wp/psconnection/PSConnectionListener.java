package bratatix.wp.psconnection;

/**
 * Protocol to listen connection events
 *
 */
public interface PSConnectionListener {
    /**
     * didAuthenticate reports both outcomes through its flag instead of separate methods.
     */
    void didConnect();
    void didAuthenticate(boolean wasSuccessful);
    void didDisconnect();
}
