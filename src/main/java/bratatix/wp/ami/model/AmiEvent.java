/*
 * Carries an event time and value after the header: a 4-byte little-endian int followed by a
 * 2-byte little-endian short, six bytes in all. The JSON constructor encodes both fields, the byte
 * constructor decodes them, and comparison matches both.
 */
package bratatix.wp.ami.model;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.simple.JSONObject;

import bratatix.utils.JsonUtils;

public class AmiEvent extends AMIMessage {
	public static final int AMI_EVENT_MIN_SIZE = 6;

	private Integer amiTime;
	private Integer value;

	@SuppressWarnings("unchecked")
	public AmiEvent(JSONObject jsonObj) {
		super(jsonObj);
		amiTime = JsonUtils.getIntIfExists(jsonObj, AMIMessage.JSON_KEY_AMI_TIME);
		value = JsonUtils.getIntIfExists(jsonObj, AMIMessage.JSON_KEY_VALUE);

		try {
			ByteBuffer buf = ByteBuffer.allocate(AMI_EVENT_MIN_SIZE)
					.order(ByteOrder.LITTLE_ENDIAN);
			// Both JSON fields are required: a null one throws NullPointerException here, which
			// the IOException catch does not handle.
			buf.putInt(amiTime.intValue());
			buf.putShort(value.shortValue());

			payload.write(buf.array());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public AmiEvent(byte[] src) {
		super(src);
		if (src.length < (AMIMessage.HEADER_SIZE + AMI_EVENT_MIN_SIZE)) {
			throw new IllegalArgumentException("Data is too small for AmiRawAxdr");
		}

		ByteBuffer buf = ByteBuffer.wrap(src).order(ByteOrder.LITTLE_ENDIAN);
		buf.position(HEADER_SIZE);
		amiTime = buf.getInt();
		// The value is read unsigned, so 0xFF 0xFF gives 65535; a JSON value of -1 encodes to
		// those same bytes yet compares unequal to 65535.
		value = 0x0000FFFF & buf.getShort();
	}

	@Override
	protected AmiComparisonResult doAmiCompare(AMIMessage other) {
		AmiEvent otherMsg = (AmiEvent) other;
		Boolean success = true;
		StringBuilder message = new StringBuilder();
		success = compareIfNotNull(amiTime, otherMsg.getAmiTime(), success, 
				message, "time didn't match\n");
		success = compareIfNotNull(value, otherMsg.getValue(), success, 
				message, "value didn't match\n");
		return new AmiComparisonResult(success, message.toString());

	}

	public Integer getAmiTime() {
		return amiTime;
	}

	public Integer getValue() {
		return value;
	}
}
