/*
 * Models one load-profile record. The body holds an unsigned 16-bit record number, a signed 32-bit
 * time and an unsigned 8-bit status, then whatever bytes remain as raw values. The JSON
 * constructor writes that 7-byte fixed part and appends the values if present. The byte-array
 * constructor reverses this, treating everything after the status as values. doAmiCompare checks
 * all four fields.
 */
package bratatix.wp.ami.model;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.simple.JSONObject;

import bratatix.utils.JsonUtils;

public class AmiLoadProfile extends AMIMessage {

	private Integer recordNumber;
	private Integer amiTime;
	private Integer status;
	private byte values[];

	/**
	 * 2 + 4 + 1 bytes: record number, time and status.
	 */
	public static final int AMI_LOAD_PROFILE_MIN_SIZE = 7;

	public AmiLoadProfile(JSONObject obj) {
		super(obj);
		recordNumber = JsonUtils.getIntIfExists(obj, AMIMessage.JSON_KEY_RECORD_NUMBER);
		amiTime = JsonUtils.getIntIfExists(obj, AMIMessage.JSON_KEY_AMI_TIME);
		status = JsonUtils.getIntIfExists(obj, AMIMessage.JSON_KEY_STATUS);
		values = JsonUtils.getByteArr(obj, AMIMessage.JSON_KEY_VALUES);
		try {
			ByteBuffer buf = ByteBuffer.allocate(AMI_LOAD_PROFILE_MIN_SIZE).order(ByteOrder.LITTLE_ENDIAN);
			buf.putShort(recordNumber.shortValue());
			buf.putInt(amiTime.intValue());
			buf.put(status.byteValue());
			payload.write(buf.array());

			// Values carry no length prefix, so the receiving side recovers them only as the rest
			// of the message.
			if (this.values != null) {
				payload.write(this.values);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public AmiLoadProfile(byte bytes[]) {
		super(bytes);
		// There is no length check here; data shorter than the header plus 7 bytes throws
		// BufferUnderflowException.
		ByteBuffer buf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		buf.position(HEADER_SIZE);
		recordNumber = 0xFFFF & buf.getShort();
		amiTime = buf.getInt();
		status = 0xFF & buf.get();
		// For example, a header plus 10 body bytes yields 3 value bytes, and exactly the header
		// plus 7 yields an empty array rather than null.
		values = new byte[bytes.length - buf.position()];
		buf.get(values);
	}

	@Override
	protected AmiComparisonResult doAmiCompare(AMIMessage actual) {
		AmiLoadProfile lp = (AmiLoadProfile) actual;
		Boolean success = true;
		StringBuilder message = new StringBuilder();
		success = compareIfNotNull(recordNumber, lp.getRecordNumber(), success, message, "recordNumber didn't match\n");
		success = compareIfNotNull(amiTime, lp.getAmiTime(), success, message, "time didn't match\n");
		success = compareIfNotNull(status, lp.getStatus(), success, message, "status didn't match\n");
		success = compareIfNotNull(values, lp.getValues(), success, message, "values didn't match\n");
		return new AmiComparisonResult(success, message.toString());
	}

	public Integer getRecordNumber() {
		return recordNumber;
	}

	public Integer getAmiTime() {
		return amiTime;
	}

	public Integer getStatus() {
		return status;
	}

	public byte[] getValues() {
		return values;
	}

}
