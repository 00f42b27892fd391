/*
 * Models a get request whose body holds a 1-byte request id, a 16-bit class id, an OBIS code
 * handled by DLMSObis, a 1-byte attribute id, a 1-byte select type and a 32-bit block number, all
 * little-endian. An optional start/end range follows, and its width depends on the select type.
 * The factory maps both the plain and global get ids to this class. doAmiCompare always reports
 * failure.
 */
package bratatix.wp.ami.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.simple.JSONObject;

import bratatix.utils.JsonUtils;

public class AmiGet extends AMIMessage {

	/**
	 * 1 + 2 + 1 + 1 + 4 = 9 bytes of scalars, which leaves 6 bytes of this fixed size for the OBIS
	 * code.
	 */
	public static final int AMI_GET_SIZE = 15;

	/**
	 * Select types that decide whether a range follows and how wide it is.
	 */
	public static final byte AmiSelectNone = 0;
	public static final byte AmiSelectByEntry = 1;
	public static final byte AmiSelectByDate = 2;

	private Integer requestId;
	private Integer classId;
	private DLMSObis obisCode;
	private Integer attributeId;
	private Integer selectType;
	private Long reqBlock;
	private Integer start;
	private Integer end;

	public AmiGet(byte bytes[]) {
		super(bytes);

		if (bytes.length < (HEADER_SIZE + AMI_GET_SIZE)) {
			throw new IllegalArgumentException("Data is too small for AmiGet");
		}

		// start and end stay null for AmiSelectNone and for any unknown select type.
		this.start = null;
		this.end = null;

		ByteBuffer buf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		buf.position(HEADER_SIZE);
		requestId = 0xFF & buf.get();
		classId = 0xFFFF & buf.getShort();
		obisCode = new DLMSObis(buf);
		attributeId = 0xFF & buf.get();
		selectType = 0xFF & buf.get();
		reqBlock = 0xFFFFFFFFL & buf.getInt();
		// By entry reads two unsigned 16-bit values; by date reads two signed 32-bit ints. The
		// length check covers only the fixed 15 bytes, so a body cut short inside the range throws
		// BufferUnderflowException.
		if (this.selectType == AmiSelectByEntry) {
			this.start = 0xFFFF & buf.getShort();
			this.end = 0xFFFF & buf.getShort();
		} else if (this.selectType == AmiSelectByDate) {

			this.start = buf.getInt();
			this.end = buf.getInt();
		}
	}

	@SuppressWarnings("unchecked")
	public AmiGet(JSONObject obj) {
		super(obj);
		requestId = JsonUtils.getIntIfExists(obj, AMIMessage.JSON_KEY_REQ_ID);
		classId = JsonUtils.getIntIfExists(obj, AMIMessage.JSON_KEY_CLASS_ID);
		obisCode = new DLMSObis(obj);
		attributeId = JsonUtils.getIntIfExists(obj, AMIMessage.JSON_KEY_ATTR_ID);
		selectType = JsonUtils.getIntIfExists(obj, AMIMessage.JSON_KEY_SELECT_TYPE);
		reqBlock = JsonUtils.getLongIfExists(obj, AMIMessage.JSON_KEY_REQ_BLOCK);
		start = JsonUtils.getIntIfExists(obj, AMIMessage.JSON_KEY_START);
		end = JsonUtils.getIntIfExists(obj, AMIMessage.JSON_KEY_END);
		try {
			// The range is sized only when start, end and selectType are all present: 15 + 4 = 19
			// bytes by entry, 15 + 8 = 23 bytes by date.
			int bufSize = AMI_GET_SIZE;
			if (start != null && end != null && selectType != null) {
				if (selectType == AmiSelectByEntry) {
					bufSize += (Short.BYTES * 2);
				} else if (selectType == AmiSelectByDate) {
					bufSize += (Integer.BYTES * 2);
				}
			}

			ByteBuffer buf = ByteBuffer.allocate(bufSize).order(ByteOrder.LITTLE_ENDIAN);
			buf.put(requestId.byteValue());
			buf.putShort(classId.shortValue());
			buf.put(obisCode.getPayload());
			buf.put(attributeId.byteValue());
			buf.put(selectType.byteValue());
			buf.putInt(reqBlock.intValue());
			if (start != null && end != null && selectType != null) {
				if (selectType == AmiSelectByEntry) {
					buf.putShort(start.shortValue());
					buf.putShort(end.shortValue());
				} else if (selectType == AmiSelectByDate) {
					buf.putInt(start.intValue());
					buf.putInt(end.intValue());
				}
			}
			payload.write(buf.array());
		} catch (Exception e) {
			// Failures are printed and swallowed, and because the write comes last, nothing is
			// added to payload.
			e.printStackTrace();
		}
	}

	public Integer getRequestId() {
		return requestId;
	}

	public Integer getClassId() {
		return classId;
	}

	public DLMSObis getObisCode() {
		return obisCode;
	}

	public Integer getAttributeId() {
		return attributeId;
	}

	public Integer getSelectType() {
		return selectType;
	}

	public Long getReqBlock() {
		return reqBlock;
	}

	@Override
	protected AmiComparisonResult doAmiCompare(AMIMessage actual) {
		// Always returns a failed result, so comparing a received AmiGet never succeeds.
		return new AmiComparisonResult(false, "Not implemented");

	}

}
