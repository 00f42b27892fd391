package bratatix.wp.model.firmwareupgrade;

import java.util.HashMap;
import java.util.Map;

/**
 * This class specifies the firmware upgrades status returned by the BS firmware upgrade service
 */
public class FirmwareUpgradeStatus {
	public static final int BS_FIRMWARE_STATUS_OK = 0x00;
	public static final int BS_FIRMWARE_STATUS_INVALID_FILE = 0x01;
	
	private static final Map<Integer, String> ERROR_STR;
	static {
		// Filled once here and only read afterwards.
		ERROR_STR = new HashMap<Integer, String>();
		ERROR_STR.put(BS_FIRMWARE_STATUS_OK, "Firmware upgrade applied");
		ERROR_STR.put(BS_FIRMWARE_STATUS_INVALID_FILE, "Invalid Firmware upgrade file");
	}
	
	/**
	 * Returns the description for an specific firmware upgrade status code {@link FirmwareUpgradeStatus}
	 * @param errCode The status code
	 * @return The description
	 */
	public final static String getErrorForCode(int errCode) {
		// Unknown codes never return null; for example, code 5 gives "Error 5".
		String errStr = ERROR_STR.get(errCode);
		if (errStr == null) {
			errStr = "Error " + errCode;
		}
		return errStr; 
	}
}
