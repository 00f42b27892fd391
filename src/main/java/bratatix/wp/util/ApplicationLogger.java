package bratatix.wp.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Debug log of the application (java.util.logging, level FINE).
 */
public final class ApplicationLogger {

    private static final Logger LOGGER = Logger.getLogger("bratatix.wp");

    private ApplicationLogger() {
    }

    public static void debug(String message) {
        LOGGER.log(Level.FINE, message);
    }
}
