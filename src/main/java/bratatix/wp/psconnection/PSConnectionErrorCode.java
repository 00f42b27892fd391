package bratatix.wp.psconnection;

/**
 * Error code values form connection
 *
 */
public enum PSConnectionErrorCode {
    /**
     * Shown senders: the reader reports CONNECTION_ENDED, CRC_ERROR and UNKNOWN, and the manager
     * reports TIME_OUT.
     */
    INVALID_ADDRESS, AUTHENTICATION_FAILED, CRC_ERROR, CONNECTION_ENDED, TIME_OUT, UNKNOWN
}
