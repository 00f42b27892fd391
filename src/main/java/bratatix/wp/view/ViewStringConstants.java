/*
 * Holds fixed user-facing texts for file-opening errors and for the downlink form: error titles
 * and descriptions, validation messages and input placeholders.
 */
package bratatix.wp.view;

public class ViewStringConstants {

    public static final String ERROR_OPENING_FILE_TITLE = "Error opening file";
    public static final String ERROR_OPENING_FILE_DESCRIPTION = "Couldn't open file";

    public static final String ERROR_NEED_TO_SELECT_FILE_TITLE = "Select file";
    public static final String ERROR_NEED_TO_SELECT_FILE_DESCRIPTION = "Please select a file first";

    public static final String ERROR_FILE_TOO_LARGE = "File is too large";
    /**
     * Ends with a space so a size value can be appended right after it.
     */
    public static final String ERROR_FILE_MAX_SIZE = "Max file size allowed is ";

    public static final String DOWNLINK_SENT = "Downlink Sent";
    /**
     * Messages ending in a newline can be concatenated and each still shows on its own line.
     */
    public static final String DOWNLINK_ERROR_UUEID_BYTES = "Please Select an End Device\n";
    public static final String DOWNLINK_ERROR_MC_GROUP_BYTES = "Multicast group ID must be 2 bytes\n";
    public static final String DOWNLINK_ERROR_ONLY_HEX_CHARS = "Invalid format.HEX Data must include only Hexadecimal characters\n";
    public static final String DOWNLINK_ERROR_NON_HEX_UUEID = "Invalid UUEID format. End Devices must include 32 Hexadecimal characters\n";
    public static final String DOWNLINK_ERROR_NO_DATA = "Please type your data\n";
    public static final String DOWNLINK_ERROR_MC_GROUP_ID_INTEGER = "Please Select a Multicast group";
    public static final String DOWNLINK_ERROR_NO_EDS = "No End Devices Found";
    /**
     * Placeholder prompts for the downlink target field, one for a multicast group and one for an
     * end device.
     */
    public static final String DOWNLINK_PLACEHOLDER_MC_GROUP_ID = "Multicast Group ID (Integer)";
    public static final String DOWNLINK_PLACEHOLDER_UUEID = "End Device UUID (HEX)";
}
