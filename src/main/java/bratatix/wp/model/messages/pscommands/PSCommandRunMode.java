/*
 * Builds a get-or-set run-mode command: operation byte, then mode and sub-mode as little-endian
 * shorts, five bytes in all. A static unmodifiable map turns mode codes into labels; the type
 * string names the mode only for a set and only for a known code. The three-argument constructor
 * uses sub-mode 0, and getRunModeStrForCode lets other code label a code without a command.
 */
package bratatix.wp.model.messages.pscommands;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PSCommandRunMode extends PSCommandWithOperations {

	public static final int RUN_MODE_STOP = 0;
	public static final int RUN_MODE_START = 1;
	/**
	 * 0xffff is 65535; the short cast in serialization writes it as FF FF.
	 */
	public static final int RUN_MODE_UNKNOWN = 0xffff;

	public static final int DEFAULT_SUB_MODE = 0;

	private static final Map<Integer, String> RUN_MODES;

	static {
		Map<Integer, String> runModeMap = new HashMap<>();
		runModeMap.put(RUN_MODE_STOP, "STOP");
		runModeMap.put(RUN_MODE_START, "START");
		runModeMap.put(RUN_MODE_UNKNOWN, "-");
		RUN_MODES = Collections.unmodifiableMap(runModeMap);
	}

	public static final int BYTES_FOR_MODE = 2;
	public static final int BYTES_FOR_SUB_MODE = 2;

	private Integer mode;
	private Integer subMode;

	public PSCommandRunMode(PSCommandDelegate delegate, byte operation, int mode, int subMode) {
		super(null, COMMAND_TYPE_RUN_MODE, delegate, operation);

		this.mode = mode;
		this.subMode = subMode;

		setUpData();
	}

	public PSCommandRunMode(PSCommandDelegate delegate, byte operation, int mode) {
		this(delegate, operation, mode, DEFAULT_SUB_MODE);
	}

	@Override
	public String getTypeString() {
		String str = super.getTypeString();
		str = str.concat(" Run Mode ");
		if (isSet()) {
			// The int field is looked up as a boxed key; an unmapped mode, e.g. 2, adds nothing
			// after " Run Mode ".
			String runModeStr = RUN_MODES.get(this.mode);
			if (runModeStr != null) {
				str = str.concat(runModeStr);
			}
		}

		return str;
	}

	@Override
	public String getContentString() {
		return "";
	}

	private void setUpData() {
		// operation byte + mode + sub mode
		ByteBuffer buffer = ByteBuffer
				.allocate(1 + BYTES_FOR_MODE + BYTES_FOR_SUB_MODE)
				.order(ByteOrder.LITTLE_ENDIAN);

		buffer.put(this.operation)
				.putShort(this.mode.shortValue())
				.putShort(this.subMode.shortValue());
		this.data = buffer.array();
	}

	public Integer getMode() {
		return mode;
	}

	public String getRunModeStr() {
		return getRunModeStrForCode(this.mode);
	}

	public static final String getRunModeStrForCode(int code) {
		String runModeStr = RUN_MODES.get(code);
		// Unknown codes yield an empty string rather than null, so callers can concatenate the
		// result directly.
		if (runModeStr == null) {
			runModeStr = "";
		}
		return runModeStr;
	}
}
