/*
 * Models a message made of a one-byte request id followed by an axdr body running to the end of
 * the frame. The JSON constructor writes the two parts in the same order. Unlike AmiRawAxdr, the
 * leading byte is kept only as requestId and does not set messageSubType. Comparison checks both
 * fields.
 */
package bratatix.wp.ami.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.simple.JSONObject;

import bratatix.utils.JsonUtils;

public class AmiRawDlms extends AMIMessage {

	private Integer requestId;
	private byte[] axdr;
	public static final int MIN_SIZE_AMI_RAW_DLMS = 1;

	public AmiRawDlms(byte[] bytes) {
		super(bytes);
		if (bytes.length < HEADER_SIZE + MIN_SIZE_AMI_RAW_DLMS) {
			throw new IllegalArgumentException("Data is too small for AmiRawAxdr");
		}
		ByteBuffer buf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		buf.position(HEADER_SIZE);
		// Unsigned read, so 0xFF becomes 255 and matches a JSON request id of 255.
		requestId = 0xFF & buf.get();

		// Every byte after the request id; the body is empty when the frame is just header plus
		// one byte.
		axdr = new byte[bytes.length - buf.position()];
		buf.get(axdr);
	}

	public AmiRawDlms(JSONObject json) {
		super(json);
		requestId = JsonUtils.getIntIfExists(json, AMIMessage.JSON_KEY_REQ_ID);
		axdr = JsonUtils.getByteArr(json, AMIMessage.JSON_KEY_AXDR);

		try {
			// A null requestId makes byteValue throw; the catch below prints a notice, and the
			// body is not written either.
			payload.write(requestId.byteValue());
			if (axdr != null) {
				payload.write(axdr);
			}
		} catch (Exception e) {
			System.err.println("Message" + this.getClass().getSimpleName() + "is incomplete to create payload");
		}
	}

	@Override
	protected AmiComparisonResult doAmiCompare(AMIMessage other) {
		AmiRawDlms resp = (AmiRawDlms) other;
		Boolean success = true;
		StringBuilder message = new StringBuilder();

		success = compareIfNotNull(requestId, resp.getRequestId(), success, message, "requestId didn't match\n");
		success = compareIfNotNull(axdr, resp.getAxdr(), success, message, "axdr didn't match\n");
		return new AmiComparisonResult(success, message.toString());
	}

	public Integer getRequestId() {
		return requestId;
	}

	public byte[] getAxdr() {
		return axdr;
	}

}
