package bratatix.wp.psconnection;

/**
 * Represents an error on connection
 *
 */
public class PSConnectionException extends RuntimeException {

    /**
     * It is unchecked, so callers of disconnect and of the reader loop need not declare it.
     */
    private static final long serialVersionUID = 4712751625275408959L;

}
