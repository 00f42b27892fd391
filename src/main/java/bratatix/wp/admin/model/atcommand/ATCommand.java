/*
 * Builds AT command strings. query, get, set and execute each prefix the name with "AT+", add the
 * matching suffix and pass the result through standarizeATCommand, so the command part is
 * upper-case. PSDownlinkATCommand uses the same standardizer together with AT_ROOT and
 * AT_CMD_TRAILING_CHAR.
 */
package bratatix.wp.admin.model.atcommand;

import java.util.Arrays;
import java.util.List;

public class ATCommand {
	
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
	
	public static final String AT_ROOT = "AT";
	public static final String USER_AT = "AT+";
	public static final String AT_ECHO = "E";
	public static final String AT_LOGMASK = "LOGMASK";
	public static final String AT_UUEID = "UUEID";
	public static final String AT_CREG = "CREG";
	public static final String AT_UNSOLICITED = "+";
	public static final int AT_ECHO_OFF = 0;
	
	/**
	 * 0x0D is a carriage return and 0x0A is a line feed.
	 */
	public static final char AT_CMD_TRAILING_CHAR = 0x0D;
	public static final char AT_CMD_END_OF_LINE_CHAR = 0x0A;
	
	
	/**
	 * Upper-cases the command part of an AT command, leaving any parameters after '=' unchanged.
	 */
	public static String standarizeATCommand(String atCmd) {
		int idx = atCmd.indexOf('=');
		if ( idx >= 0 ) {
			// Example: "at+logmask=abc" becomes "AT+LOGMASK=abc"; only the text before the first
			// '=' is upper-cased.
			String leading = atCmd.substring(0,idx+1).toUpperCase();
			return leading + atCmd.substring(idx+1);
		} else {
			return atCmd.toUpperCase();
		}
	}
	
	public static final String query(String atCmd) {
		return standarizeATCommand(USER_AT + atCmd + "?");
	}
	
	public static final String get(String atCmd) {
		// The '=' of "=?" is where the string splits, so "creg" yields "AT+CREG=?".
		return standarizeATCommand(USER_AT + atCmd + "=?");
	}
	
	public static final String set(String atCmd, List<String> params) {
		String cmd = USER_AT + atCmd + "=";
		int pCount = 0;
		
		for (int i = 0; i < params.size(); i++) {
			
			// Empty params are skipped, but whether a comma is written depends on the index:
			// ["a","","c"] gives "AT+CMD=a,c" and ["","b"] gives "AT+CMD=,b".
			if ( params.get(i).length() > 0 ) { 
				if ( i > 0 ) cmd += ",";
				cmd += params.get(i);
				pCount ++;
			}
		}
		
		// An empty list or a list of only empty strings returns null, so callers must check the
		// result before sending it.
		if ( pCount > 0 ) {
			return standarizeATCommand(cmd);
		} else {
			return null;
		}
	}
	
	public static final String set(String atCmd, String param) {
		return set(atCmd, Arrays.asList(param));
	}
	
	public static final String execute(String atCmd) {
		return standarizeATCommand(USER_AT + atCmd);
	}
}
