/*
 * Shared constants for the protocol: byte widths of the framing and message fields, masks for
 * reading unsigned values out of signed Java types, value bounds for inputs, date patterns and
 * JSON keys. The framing widths must agree with PSConnection.buildPkt and with the reader in
 * PSInConnection, or packets will be split in the wrong places.
 */
package bratatix.wp.psconnection;

public class PSConstants {
    /**
     * ANDing a signed value with these masks gives its unsigned value: an int of -1 masked with
     * MASK_INT becomes 4294967295L, and a byte of -1 masked with MASK_BYTE becomes 255.
     */
    public static final long MASK_INT = 0xFFFFFFFFL;
    public static final int MASK_SHORT = 0xFFFF;
    public static final int MASK_BYTE = 0xFF;

    /**
     * A packet is a 4-byte little-endian body length, then the body, then a 2-byte CRC16 of the
     * body. The reader adds BYTES_FOR_MESSAGE_CRC to the length it reads, so a body of 10 bytes
     * needs 12 bytes after the header.
     */
    public static final int BYTES_FOR_MESSAGE_LENGTH = 4;
    public static final int BYTES_FOR_MESSAGE_CRC = 2;
    public static final int BYTES_FOR_MESSAGE_TYPE = 1;
    public static final int BYTES_FOR_MESSAGE_ID = 2;
    public static final int BYTES_FOR_DOWNLINK_ID = 2;
    public static final int BYTES_FOR_COMMAND_ID = 2;
    public static final int BYTES_FOR_COMMAND_TYPE = 2;
    public static final int BYTES_FOR_ENDPOINT = 1;

    public static final int PSMESSAGE_AUTHENTICATED_LENGTH = 4;

    public static final int PSMESSAGE_TYPE_AUTHENTICATED = 0;

    public static final int BYTES_FOR_UUID = 16;

    public static final int BYTES_FOR_BS_NETWORK_ID = 2;

    public static final int BYTES_FOR_MULTICAST_GROUP_ID = 2;

    public static final int DEFAULT_BS_PORT = 7979;

    public final static String DEFAULT_BS_URL = "192.168.5.11";


    public final static int TABLE_VIEW_MAX_ELEMENTS = 1000;

    /**
     * RSSI (Receive Strength Indication) bounds
     */
    public final static long RSSI_MAX_VALUE = -140;
    public final static long RSSI_MIN_VALUE = -20;

    /**
     * Frequency offset bounds
     */
    public final static long FOFF_MAX_VALUE = 3000;
    public final static long FOFF_MIN_VALUE = -3000;

    /**
     * 256 * 1024 = 262144 bytes.
     */
    public static final long MAX_FIRMWARE_FILE_SIZE = 256 * 1024;

    public static final int MULTICAST_GROUP_ID_MIN_VALUE = 1;

    public static final int MULTICAST_GROUP_ID_MAX_VALUE = 65535;

    /**
     * The shift is done on a long, so the result is 4294967295 and does not wrap to 0 as an int
     * shift by 32 would.
     */
    public static final long UINT32_MAX_VAL = (1L << 32) - 1;
    public static final long UINT32_MIN_VAL = 0;

    public static final boolean DISPLAY_PORT_INPUT = false;

    /**
     * In Java date pattern syntax, quoted text such as 'T' and 'Z' is printed as literal
     * characters, so the Z is not a zone offset.
     */
    public static final String DATE_FORMAT = "HH:mm:ss yyyy-MM-dd";
    public static final String DATE_TIME_TZ_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    public static final String DATE_TIME_YYYYMMDDTHHMMSS = "yyyyMMdd'T'HHmmss";

    public static final int SQL_FILE_NAME_MAX_LENGTH = 20;

    public static final String JSON_KEY_ERROR = "error";
    public static final String JSON_KEY_DB = "database";
    public static final String JSON_KEY_COLUMNS = "columns";
    public static final String JSON_KEY_NAME = "name";
    public static final String JSON_KEY_QUERY = "query";
    public static final String JSON_KEY_RESULTS = "results";
    public static final String JSON_KEY_FILE = "file";
    public static final String JSON_KEY_FILE_CONTENT = "content";
    public static final String JSON_KEY_FILE_NAME = "filename";
    public static final String JSON_KEY_FILE_FRAGMENT_OFFSET = "fragment_offset";
}
