/*
 * Decodes a log record with type code 0x2e: a little-endian 16-bit source, a 16-bit unsigned
 * length, then that many UTF-8 bytes of text. The raw data is kept and returned unchanged when
 * encoding.
 */
package bratatix.wp.model.messages;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class PSLogFile extends PSMessage {

	private short source;
	private String message;

	/**
	 * This constructor does not parse the data, so source stays 0 and message stays null.
	 */
	public PSLogFile(int messageId, int applicationID, byte[] messageData, byte typeCode) {
		super(messageId, applicationID, messageData, typeCode);
	}

	public PSLogFile(int messageId, byte[] messageData) {
		super(messageId, 0, messageData, (byte) 0x2e);

		try {
			ByteBuffer buffer = ByteBuffer.wrap(messageData).order(ByteOrder.LITTLE_ENDIAN);

			this.source = buffer.getShort();
			// Masking allows lengths up to 65535. A length longer than the remaining bytes makes
			// get throw, and the error is reported as an IllegalArgumentException.
			int messageLength = 0xffff & buffer.getShort();
			byte[] strData = new byte[messageLength];
			buffer.get(strData, 0, messageLength);
			this.message = new String(strData, StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalArgumentException();
		}
	}

	@Override
	public byte[] getMessageDataBytes() throws MessageFormatException {
		return this.data;
	}

	public synchronized short getSource() {
		return this.source;
	}

	public synchronized String getMessage() {
		return this.message;
	}

}
