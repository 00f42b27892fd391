/*
 * Models a set request: request id (1 byte), class id (2 bytes, little-endian), an OBIS code whose
 * length DLMSObis decides, attribute id (1 byte), then an axdr value running to the end of the
 * frame. The byte and JSON constructors use this same order. Comparison always reports failure.
 */
package bratatix.wp.ami.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.simple.JSONObject;

import bratatix.utils.JsonUtils;

public class AmiSet extends AMIMessage {

	public static final int MIN_AMI_SET_SIZE = 4;

	private Integer requestId;
	private Integer classId;
	private DLMSObis obisCode;
	private Integer attributeId;
	private byte[] axdr;

	public AmiSet(byte[] bytes) {
		super(bytes);
		// The minimum of 4 counts only the fixed fields (1 + 2 + 1); the OBIS bytes are not part
		// of this check.
		if (bytes.length < HEADER_SIZE + MIN_AMI_SET_SIZE) {
			throw new IllegalArgumentException("Data is too small for AmiGet");
		}

		ByteBuffer buf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		buf.position(HEADER_SIZE);
		requestId = 0xFF & buf.get();
		// Masked to stay unsigned: bytes 0x01 0x80 read little-endian give 0x8001, which is 32769.
		classId = 0xFFFF & buf.getShort();
		// DLMSObis reads from the shared buffer, so the attribute id is read from wherever it
		// leaves the position.
		obisCode = new DLMSObis(buf);
		attributeId = 0xFF & buf.get();
		axdr = new byte[bytes.length - buf.position()];
		buf.get(axdr);
	}

	public AmiSet(JSONObject json) {
		super(json);
		requestId = JsonUtils.getIntIfExists(json, AMIMessage.JSON_KEY_REQ_ID);
		classId = JsonUtils.getIntIfExists(json, AMIMessage.JSON_KEY_CLASS_ID);
		obisCode = new DLMSObis(json);
		attributeId = JsonUtils.getIntIfExists(json, AMIMessage.JSON_KEY_ATTR_ID);
		axdr = JsonUtils.getByteArr(json, AMIMessage.JSON_KEY_AXDR);

		try {
			// Four fixed bytes plus the OBIS payload, so an OBIS payload of n bytes gives a buffer
			// of 4 + n.
			ByteBuffer buf = ByteBuffer.allocate(MIN_AMI_SET_SIZE + obisCode.getPayload().length).order(ByteOrder.LITTLE_ENDIAN);
			buf.put(requestId.byteValue());
			// Little-endian, so class id 3 is written as 03 00.
			buf.putShort(classId.shortValue());
			buf.put(obisCode.getPayload());
			buf.put(attributeId.byteValue());
			payload.write(buf.array());
			if (axdr != null) {
				payload.write(axdr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected AmiComparisonResult doAmiCompare(AMIMessage other) {
		return new AmiComparisonResult(false, "Not implemented");
	}
}
