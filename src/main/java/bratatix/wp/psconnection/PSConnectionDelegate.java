package bratatix.wp.psconnection;

/**
 * Delegate interface for connection class
 *
 */
public interface PSConnectionDelegate {
    /**
     * Called from connection detected a received fully bytes message
     */
    void receivedBytes(byte[] bytes);

    /**
     * Called when connection detect an error and it will be closed
     */
    void connectionFailed(PSConnectionErrorCode errorCode);
}
