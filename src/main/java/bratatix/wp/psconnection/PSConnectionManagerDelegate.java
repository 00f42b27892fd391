package bratatix.wp.psconnection;

/**
 * Delegate protocol to receive callback from the connection of general events
 * that are handled from the application logic
 *
 */
public interface PSConnectionManagerDelegate {
    /**
     * Called when the connection fails
     *
     * @param errorCode the error raised
     */
    void connectionFailed(PSConnectionErrorCode errorCode);

    /**
     * Called when authentication was finished
     *
     * @param wasSuccessful was the authentication successful (true) or not (false)
     */
    void authenticationFinished(boolean wasSuccessful);


    /**
     * To request information about the connected Base Station
     *
     * @return successfully sent
     */
    boolean getBSInfo();

}
