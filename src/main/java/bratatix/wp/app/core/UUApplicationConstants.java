package bratatix.wp.app.core;

/**
 * This class defines the message types for the application
 *
 * byte[0] contains the type of the message
 * byte[1] contains the subtype of the message
 */
public class UUApplicationConstants {
	/**
	 * Type codes compared with byte[0] of the application data, as read by UplinkSampleHeader.
	 */
	public static final byte APP_MESSAGE_TYPE_TEMP_HUM_SAMPLE = 0x01;
	public static final byte APP_MESSAGE_TYPE_PHY_STATISTICS  = 0x20;

	public static final byte APP_MESSAGE_TYPE_GPS = 0x11;
	public static final byte APP_MESSAGE_TYPE_ADCGYRO = 0x13;
}
