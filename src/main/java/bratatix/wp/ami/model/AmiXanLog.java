/*
 * Models a log message of six unsigned 32-bit little-endian counters and a type byte after the
 * header, 25 bytes in all. It is parsed from a frame or loaded from JSON, and the JSON constructor
 * writes no payload. Comparison requires this message's toBytes and fromBytes to be strictly
 * greater than those of the other message. The other counters and the type byte are ignored.
 */
package bratatix.wp.ami.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.simple.JSONObject;

import bratatix.utils.JsonUtils;

public class AmiXanLog extends AMIMessage {

	/**
	 * Six 4-byte counters plus one type byte: 6 × 4 + 1 = 25.
	 */
	public static final int XAN_LOG_SIZE = 25;

	private Long to;
	private Long from;
	private Long toBytes;
	private Long fromBytes;
	private Long blockedFrames;
	private Long hdlcErrors;
	private Byte xanType;

	public AmiXanLog(byte[] bytes) {
		super(bytes);
		if (bytes.length < HEADER_SIZE + XAN_LOG_SIZE) {
			throw new IllegalArgumentException("Data is too small for AmiXanLog");
		}
		ByteBuffer buf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		buf.position(HEADER_SIZE);
		// Each mask keeps a counter unsigned: 0xFFFFFFFF, read as int -1, becomes 4294967295.
		to = 0xFFFFFFFFL & buf.getInt();
		from = 0xFFFFFFFFL & buf.getInt();
		toBytes = 0xFFFFFFFFL & buf.getInt();
		fromBytes = 0xFFFFFFFFL & buf.getInt();
		blockedFrames = 0xFFFFFFFFL & buf.getInt();
		hdlcErrors = 0xFFFFFFFFL & buf.getInt();
		// The type byte is kept signed, unlike the counters.
		xanType = buf.get();
	}

	public AmiXanLog(JSONObject json) {
		super(json);

		to = JsonUtils.getLongIfExists(json, AMIMessage.JSON_KEY_TO);
		from = JsonUtils.getLongIfExists(json, AMIMessage.JSON_KEY_FROM);
		toBytes = JsonUtils.getLongIfExists(json, AMIMessage.JSON_KEY_TO_BYTES);
		fromBytes = JsonUtils.getLongIfExists(json, AMIMessage.JSON_KEY_FROM_BYTES);
		blockedFrames = JsonUtils.getLongIfExists(json, AMIMessage.JSON_KEY_BLOCKED_FRAMES);
		hdlcErrors = JsonUtils.getLongIfExists(json, AMIMessage.JSON_KEY_HDLC_ERRORS);
		xanType = JsonUtils.getByteIfExists(json, AMIMessage.JSON_KEY_XAN_TYPE);
	}

	@Override
	protected AmiComparisonResult doAmiCompare(AMIMessage other) {
		AmiXanLog xanLog = (AmiXanLog) other;
		Boolean success = true;
		StringBuilder message = new StringBuilder();

		boolean toBytesLarger;
		// Prints only this message's counts; it does not change the result.
		System.out.println("XanLog To bytes: " + this.toBytes + " From bytes: " + this.fromBytes);

		// Strictly greater, so equal counts fail: 100 against 100 appends "TO: Expected more than
		// 100 bytes but received 100".
		toBytesLarger = this.toBytes > xanLog.toBytes;

		if (!toBytesLarger) {
			message.append("TO: Expected more than ").append(xanLog.toBytes).append(" bytes but received ").append(this.toBytes).append("\n");
		}
		// Using &= lets both checks run and add their messages, while any single failure keeps
		// success false.
		success &= toBytesLarger;

		boolean fromBytesLarger = this.fromBytes > xanLog.fromBytes;
		if (!fromBytesLarger) {
			message.append("FROM: Expected more than ").append(xanLog.fromBytes).append(" bytes but received ").append(this.fromBytes).append("\n");
		}
		success &= fromBytesLarger;

		return new AmiComparisonResult(success, message.toString());
	}

	public Long getBlockedFrames() {
		return blockedFrames;
	}

	public void setBlockedFrames(Long blockedFrames) {
		this.blockedFrames = blockedFrames;
	}

	public Long getTo() {
		return to;
	}

	public Long getFrom() {
		return from;
	}

	public Long getToBytes() {
		return toBytes;
	}

	public Long getFromBytes() {
		return fromBytes;
	}

	public Long getHdlcErrors() {
		return hdlcErrors;
	}

	public Byte getXanType() {
		return xanType;
	}

}
