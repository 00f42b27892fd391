/*
 * Acknowledgement carrying the id of the message it confirms, encoded as a 2-byte little-endian
 * unsigned value.
 */
package bratatix.wp.model.messages;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PSAckMessage extends PSMessageResponse {

	public PSAckMessage(int messageIDtoACK) {
		super(messageIDtoACK, PSMESSAGE_TYPE_ACK);
		this.messageIDtoACK = messageIDtoACK;
	}

	public PSAckMessage(byte[] data, int messageId) {
		this.messageId = messageId;

		try {
			ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
			// Masking makes ids above 32767 positive, so bytes FF FF give 65535. Data under 2
			// bytes throws.
			this.messageIDtoACK = 0xffff & buffer.getShort();
		} catch (Exception e) {
			throw new IllegalArgumentException();
		}
	}

	@Override
	protected byte[] getMessageDataBytes() throws MessageFormatException {

		ByteBuffer buffer = ByteBuffer.allocate(2);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		// Only the low 16 bits of the id are sent.
		buffer.putShort((short) (messageIDtoACK & 0xffff));

		return buffer.array();
	}

}
