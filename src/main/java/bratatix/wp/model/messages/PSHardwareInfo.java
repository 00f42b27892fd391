/*
 * Parses hardware info. Two little-endian ints give the header and payload sizes, which must
 * account for every remaining byte. The first header int becomes the protocol version, and the
 * payload after the header is copied as the hash.
 */
package bratatix.wp.model.messages;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PSHardwareInfo extends PSMessage {
	private byte[] hash;

	public PSHardwareInfo(int messageId, byte[] messageData) {
		super(messageId, 0, messageData, PSMESSAGE_TYPE_HW_INFO);
		ByteBuffer buffer = ByteBuffer.wrap(this.data).order(ByteOrder.LITTLE_ENDIAN);
		int headerSize = buffer.getInt();
		int payloadSize = buffer.getInt();
		if (buffer.remaining() != headerSize + payloadSize) {
			throw new IllegalArgumentException("Invalid header and payload size");
		}
		this.hash = new byte[payloadSize];

		this.protocolVersion = buffer.getInt();
		// Skips the 8 size bytes plus the header, so headerSize 4 puts the hash at offset 12.
		buffer.position(headerSize + 8);
		buffer.get(this.hash);
	}

	@Override
	protected byte[] getMessageDataBytes() throws MessageFormatException {
		return this.data;
	}
}
