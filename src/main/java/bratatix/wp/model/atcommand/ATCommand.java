/*
 * Builds AT command strings prefixed with "AT+" in four forms: query appends "?", get appends
 * "=?", set appends "=" and comma-separated parameters, and execute adds nothing. Each result
 * passes through standarizeATCommand, and the carriage-return and newline constants are not
 * appended here.
 */
package bratatix.wp.model.atcommand;

import java.util.Arrays;
import java.util.List;

public class ATCommand {
	
	public static final String AT_ROOT = "AT";
	public static final String USER_AT = AT_ROOT + "+";
	
	public static final String AT_ECHO = "E";
	public static final String AT_LOGMASK = "LOGMASK";
	public static final String AT_UUEID = "UUEID";
	public static final String AT_CREG = "CREG";
	
	public static final String AT_UNSOLICITED = "+";
	
	public static final int AT_ECHO_OFF = 0;
	
	public static final char AT_CMD_TRAILING_CHAR = '\r';
	public static final char AT_CMD_END_OF_LINE_CHAR = '\n';
	
	public enum UUTASKS {
		AT_TASK,
		RRM_TASK,
		LL_TASK,
		BB_CTRL_TASK,
		PHY_TASK,
		RF_TASK,
		LOG_TASK,
		APP_TASK,
		EPD_TASK,
		MON_TASK
	}
	
	/**
	 * Uppercases everything up to and including the first '=' and keeps the case of the
	 * parameters, so "AT+logmask=abc" becomes "AT+LOGMASK=abc". Without an '=' the whole string is
	 * uppercased.
	 */
	public static String standarizeATCommand(String atCmd) {
		int idx = atCmd.indexOf('=');
        if (idx >= 0) {
        	String leading = atCmd.substring(0, idx + 1).toUpperCase();
        	return leading + atCmd.substring(idx + 1);
        }
       	return atCmd.toUpperCase();
	}
	
	public final static String query(String atCmd) {
		return standarizeATCommand(USER_AT + atCmd + '?');
	}
	
	public final static String get(String atCmd) {
		return standarizeATCommand(USER_AT + atCmd + "=?");
	}
	
	public final static String set(String atCmd, List<String> params) {
		String cmd = USER_AT + atCmd + '=';
		int pCount = 0;
		for (int i = 0; i < params.size(); i++) {
			// Empty parameters are skipped, and if none is non-empty the method returns null
			// instead of a command. Example: set("creg", ["1", "2"]) gives "AT+CREG=1,2".
			if (params.get(i).length() > 0) {
				if (i > 0)
					cmd += ',';
				cmd += params.get(i);
				pCount++;
			}
		}
		if (pCount > 0) {
			return standarizeATCommand(cmd);
		}
		return null;
	}
	
	public final static String set(String atCmd, String param) {
		return set(atCmd, Arrays.asList(param));
	}
	
	public final static String execute(String atCmd) {
		return standarizeATCommand(USER_AT + atCmd);
	}

}
