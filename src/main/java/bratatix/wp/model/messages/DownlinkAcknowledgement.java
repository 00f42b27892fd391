/*
 * Decodes and encodes the 8-byte acknowledgement of a downlink. It holds a little-endian 32-bit
 * sequence number, kept unsigned in applicationId, followed by a 32-bit status. getNameForStatus
 * maps the status constants to names and returns an empty string for null or unknown codes.
 */
package bratatix.wp.model.messages;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

public class DownlinkAcknowledgement extends PSMessage {

	private final static int BYTES_FOR_DL_ACK = 8;

	public static final int UL_ACK_STS_OK = 0;
	public static final int UL_ACK_STS_FRAGMENT_NACK = 0x40;

	public static final int UL_ACK_STS_NACK = 0x80;
	/**
	 * Equals 0x81, between NACK and EID_NOT_FOUND.
	 */
	public static final int UL_ACK_STS_BUF_FULL = 0x80 + 1;
	public static final int UL_ACK_STS_EID_NOT_FOUND = 0x82;
	public static final int UL_ACK_STS_MTU_EXCEED = 0x83;

	private static final Map<Integer, String> STATUS_NAMES = new HashMap<Integer, String>();

	static {
		STATUS_NAMES.put(UL_ACK_STS_OK, "OK");
		STATUS_NAMES.put(UL_ACK_STS_FRAGMENT_NACK, "FRAGMENT NAK");
		STATUS_NAMES.put(UL_ACK_STS_NACK, "DL NAK");
		STATUS_NAMES.put(UL_ACK_STS_BUF_FULL, "BUFFER FULL");
		STATUS_NAMES.put(UL_ACK_STS_EID_NOT_FOUND, "NOT FOUND");
		STATUS_NAMES.put(UL_ACK_STS_MTU_EXCEED, "MTU LIMIT");
	}

	private int status;

	public DownlinkAcknowledgement(int messageId, byte[] messageData) {
		super(messageId, 0, messageData, PSMESSAGE_TYPE_DOWNLINK_ACK);

		try {
			ByteBuffer buffer = ByteBuffer.wrap(messageData).order(ByteOrder.LITTLE_ENDIAN);
			// Masking keeps the sequence number unsigned, so bytes FF FF FF FF give 4294967295
			// rather than -1.
			this.applicationId = 0xFFFFFFFFL & buffer.getInt();
			this.status = buffer.getInt();
		} catch (Exception e) {
			// Data shorter than 8 bytes underflows the buffer, and the error is reported as an
			// IllegalArgumentException.
			throw new IllegalArgumentException();
		}
	}

	@Override
	protected byte[] getMessageDataBytes() throws MessageFormatException {
		ByteBuffer buffer = ByteBuffer.allocate(BYTES_FOR_DL_ACK).order(ByteOrder.LITTLE_ENDIAN);
		// The cast writes back the low 32 bits, reproducing the bytes that were read.
		buffer.putInt((int) this.applicationId);
		buffer.putInt(status);
		return buffer.array();
	}

	public long getDownlinkSequenceNumber() {
		return this.applicationId;
	}

	public int getStatus() {
		return this.status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Takes an Integer so callers can pass PSDownlink.getAckStatus, which is null while pending.
	 */
	public static String getNameForStatus(Integer status) {
		String name = null;
		if (status != null) {
			name = STATUS_NAMES.get(status);
		}
		if (name == null) {
			name = "";
		}
		return name;
	}

}
