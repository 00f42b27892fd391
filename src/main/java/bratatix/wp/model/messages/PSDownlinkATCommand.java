/*
 * Builds downlink payloads for AT commands. Each payload is the standardized command plus its
 * trailing character, as bytes, preceded by one leading marker byte. The constructors are private,
 * so outside code uses only createDownlinkATData.
 */
package bratatix.wp.model.messages;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import bratatix.wp.model.atcommand.ATCommand;

public final class PSDownlinkATCommand extends PSDownlink {
	private static final byte AT_DOWNLINK_LEADING_BYTE = (byte) 0xFD;

	private PSDownlinkATCommand(int applicationID, byte[] messageData, byte[] target, int endpoint) {
		super(applicationID, messageData, target, endpoint);
	}

	private PSDownlinkATCommand(int applicationID, byte[] messageData, byte[] target) {
		super(applicationID, messageData, target);
	}

	private PSDownlinkATCommand(byte[] messageData, byte[] target, int endpoint) {
		super(messageData, target, endpoint);
	}

	private PSDownlinkATCommand(byte[] messageData, byte[] target) {
		super(messageData, target);
	}

	public static byte[] createDownlinkATData(String atCommand) {
		byte[] atCmdDownlinkData = null;
		String standardAtCmd = ATCommand.standarizeATCommand(atCommand) + ATCommand.AT_CMD_TRAILING_CHAR;

		// A command that does not start with the AT root after standardization yields null rather
		// than an exception, so callers must check the result.
		if (standardAtCmd.startsWith(ATCommand.AT_ROOT)) {
			// getBytes() uses the platform default charset.
			byte[] strData = standardAtCmd.getBytes();
			// The byte order has no effect here, since only single bytes and byte arrays are
			// written.
			ByteBuffer buffer = ByteBuffer.allocate(1 + strData.length).order(ByteOrder.LITTLE_ENDIAN);
			buffer.put(AT_DOWNLINK_LEADING_BYTE);
			buffer.put(strData);

			atCmdDownlinkData = buffer.array();
		}

		return atCmdDownlinkData;
	}
}
