/*
 * Builds a ping request to one end device: 16-byte target id, 2-byte requested payload size and
 * 4-byte ping id, 22 bytes little-endian. The matching pong is attached later through setPong;
 * both accessors are synchronized so one thread can store it while another polls getPong, which
 * returns null until then.
 */
package bratatix.wp.model.messages.pscommands;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import bratatix.utils.DatatypeConverter;
import bratatix.wp.model.messages.PSPong;

public class PSCommandPingEndDevice extends PSCommand {

	public static final int BYTES_FOR_TARGET = 16;
	public static final int BYTES_FOR_PAYLOAD_SIZE = 2;
	public static final int BYTES_FOR_PING_ID = 4;

	public static final int MAX_PAYLOAD_SIZE = 65535;
	public static final int MIN_PAYLOAD_SIZE = 0;

	private byte[] target;
	private int payloadBytesSize;
	private int pingId;
	private PSPong pong;

	public PSCommandPingEndDevice(PSCommandDelegate delegate, byte[] target, int payloadSize, int pingId) {
		super(null, COMMAND_TYPE_PING_REQUEST, delegate);

		// A target of any other length fails here, before anything is stored or serialized.
		if (target.length != BYTES_FOR_TARGET)
			throw new IllegalArgumentException();
		// Sizes 0 to 65535 fit the 2-byte field as unsigned; 65535 is written as the short -1,
		// i.e. FF FF.
		if ((payloadSize > MAX_PAYLOAD_SIZE) || (payloadSize < MIN_PAYLOAD_SIZE))
			throw new IllegalArgumentException("Invalid payload Size");

		this.payloadBytesSize = payloadSize;
		this.target = target;
		this.pingId = pingId;
		setUpData();
		this.pong = null;
	}

	/**
	 * Public, so calling it again rebuilds the payload from the current fields.
	 */
	public void setUpData() {
		this.data = ByteBuffer
				.allocate(BYTES_FOR_TARGET + BYTES_FOR_PAYLOAD_SIZE + BYTES_FOR_PING_ID)
				.order(ByteOrder.LITTLE_ENDIAN)
				.put(this.target)
				.putShort((short) this.payloadBytesSize)
				.putInt(this.pingId)
				.array();
	}

	@Override
	public String getTypeString() {
		return "Ping";
	}

	@Override
	public String getContentString() {
		return DatatypeConverter.printHexBinary(this.target);
	}

	public int getPingId() {
		return this.pingId;
	}

	public synchronized PSPong getPong() {
		return pong;
	}

	public synchronized void setPong(PSPong pong) {
		this.pong = pong;
	}

	public byte[] getTarget() {
		return target;
	}

}
