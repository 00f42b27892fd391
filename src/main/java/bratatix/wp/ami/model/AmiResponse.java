/*
 * Models a response message: request-id and status bytes after the header, then an axdr body
 * running to the end of the frame. The byte constructor parses that layout. The JSON constructor
 * writes the two bytes and then any body into payload. Comparison checks request id, status and
 * body in turn and combines the results into one flag and message.
 */
package bratatix.wp.ami.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.simple.JSONObject;

import bratatix.utils.JsonUtils;

public class AmiResponse extends AMIMessage {

	public static final int MIN_AMI_GET_RESP_SIZE = 2;

	private Integer requestId;
	private Integer status;
	private byte[] axdr;

	public AmiResponse(byte[] bytes) {
		super(bytes);
		// Only the two fixed bytes are required; the body may be empty.
		if (bytes.length < HEADER_SIZE + MIN_AMI_GET_RESP_SIZE) {
			throw new IllegalArgumentException("Data is too small for AmiGetResponse");
		}

		ByteBuffer buf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		buf.position(HEADER_SIZE);
		// Both bytes are read unsigned, so a status byte of 0xFF is 255.
		requestId = 0xFF & buf.get();
		status = 0xFF & buf.get();
		// Sized from the bytes left after the two fixed fields, so the get copies the rest of the
		// frame.
		axdr = new byte[bytes.length - buf.position()];
		buf.get(axdr, 0, axdr.length);
	}

	public AmiResponse(JSONObject json) {
		super(json);
		requestId = JsonUtils.getIntIfExists(json, AMIMessage.JSON_KEY_REQ_ID);
		status = JsonUtils.getIntIfExists(json, AMIMessage.JSON_KEY_STATUS);
		axdr = JsonUtils.getByteArr(json, AMIMessage.JSON_KEY_AXDR);

		try {
			// Exactly two bytes; byteValue keeps only the low 8 bits, so a JSON status of 256 is
			// written as 0.
			ByteBuffer buf = ByteBuffer.allocate(AmiResponse.MIN_AMI_GET_RESP_SIZE).order(ByteOrder.LITTLE_ENDIAN);
			buf.put(requestId.byteValue());
			buf.put(status.byteValue());
			payload.write(buf.array());
			if (axdr != null) {
				payload.write(axdr);
			}
		} catch (Exception e) {
			System.err.println("Message AmiGetResponse is incomplete to create payload");
		}
	}

	@Override
	protected AmiComparisonResult doAmiCompare(AMIMessage other) {
		AmiResponse resp = (AmiResponse) other;
		Boolean success = true;
		StringBuilder message = new StringBuilder();

		success = compareIfNotNull(requestId, resp.getRequestId(), success, message, "requestId didn't match\n");
		success = compareIfNotNull(status, resp.getStatus(), success, message, "status didn't match\n");
		success = compareIfNotNull(axdr, resp.getAxdr(), success, message, "axdr didn't match\n");
		return new AmiComparisonResult(success, message.toString());
	}

	public Integer getRequestId() {
		return requestId;
	}

	public Integer getStatus() {
		return status;
	}

	public byte[] getAxdr() {
		return axdr;
	}

}
