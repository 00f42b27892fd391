/*
 * Carries HAN parameters as a 10-byte little-endian body: a 16-bit qos followed by four 16-bit
 * request words. Received bytes are decoded straight into qos and the request array. The JSON
 * constructor reads qos plus a raw byte array. It decodes that array into the four shorts and also
 * copies it unchanged behind qos into the payload. doAmiCompare compares qos and then each request
 * word by index.
 */
package bratatix.wp.ami.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.simple.JSONObject;

import bratatix.utils.JsonUtils;

public class AmiHanParameters extends AMIMessage {

	public static final int AMI_HAN_PARAMS_REQ_SIZE = 4;
	/**
	 * 2 bytes of qos + 2 * 4 bytes of request words = 10.
	 */
	public static final int AMI_HAN_PARAMS_SIZE = 2 + (Short.BYTES * AMI_HAN_PARAMS_REQ_SIZE);

	private Integer qos;
	private short request[];

	public AmiHanParameters(byte bytes[]) {
		super(bytes);

		if (bytes.length < (HEADER_SIZE + AMI_HAN_PARAMS_SIZE)) {
			throw new IllegalArgumentException("Data is too small for AmiHanParameters");
		}

		request = new short[AMI_HAN_PARAMS_REQ_SIZE];

		ByteBuffer buf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		buf.position(HEADER_SIZE);
		qos = 0xFFFF & buf.getShort();
		for (int i = 0; i < AMI_HAN_PARAMS_REQ_SIZE; i++) {
			// Request words stay signed shorts, unlike qos, which is masked to unsigned.
			request[i] = buf.getShort();
		}
	}

	@SuppressWarnings("unchecked")
	public AmiHanParameters(JSONObject obj) {
		super(obj);
		qos = JsonUtils.getIntIfExists(obj, AMIMessage.JSON_KEY_HAN_QOS);
		byte reqArr[] = JsonUtils.getByteArr(obj, AMIMessage.JSON_KEY_HAN_REQUEST);
		// The array must hold exactly 8 bytes. A shorter one underflows in this loop, which sits
		// outside the try. A longer one overflows the 10-byte buffer below, which is caught and
		// leaves the payload without a body.
		if (reqArr != null) {
			ByteBuffer buf = ByteBuffer.wrap(reqArr).order(ByteOrder.LITTLE_ENDIAN);
			this.request = new short[AMI_HAN_PARAMS_REQ_SIZE];
			for (int i = 0; i < AMI_HAN_PARAMS_REQ_SIZE; i++)
				this.request[i] = buf.getShort();
		} else
			this.request = null;
		try {
			ByteBuffer buf = ByteBuffer.allocate(AMI_HAN_PARAMS_SIZE).order(ByteOrder.LITTLE_ENDIAN);
			buf.putShort(qos.shortValue());
			buf.put(reqArr);
			payload.write(buf.array());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Integer getQos() {
		return qos;
	}

	public short[] getRequest() {
		return request;
	}

	@Override
	protected AmiComparisonResult doAmiCompare(AMIMessage actual) {
		AmiHanParameters params = (AmiHanParameters) actual;
		Boolean success = true;
		StringBuilder message = new StringBuilder();
		success = compareIfNotNull(qos, params.getQos(), success, message, "qos didn't match\n");
		short otherReqs[] = params.getRequest();
		// Both request arrays are indexed for all four slots, so each must be non-null with at
		// least four entries.
		for (int i = 0; i < AMI_HAN_PARAMS_REQ_SIZE; i++) {
			success = compareIfNotNull(this.request[i], otherReqs[i], success, message,
					"request " + i + " didn't match\n");
		}

		return new AmiComparisonResult(success, message.toString());
	}

}
