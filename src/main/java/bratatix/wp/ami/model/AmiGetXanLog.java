/*
 * Request with a one-byte xan id body. It is read from received bytes or taken from JSON and
 * appended to the payload. Comparison is not supported and always fails.
 */
package bratatix.wp.ami.model;

import org.json.simple.JSONObject;

import bratatix.utils.JsonUtils;

public class AmiGetXanLog extends AMIMessage {

	private static final int XAN_ID_SIZE = 1;
	private byte xanId;

	public AmiGetXanLog(byte bytes[]) {
		super(bytes);

		if (bytes.length < (HEADER_SIZE + XAN_ID_SIZE)) {
			throw new IllegalArgumentException("Data is too small for AmiGetXanLog");
		}

		xanId = bytes[2];
	}

	@SuppressWarnings("unchecked")
	public AmiGetXanLog(JSONObject obj) {
		super(obj);
		xanId = JsonUtils.getByteIfExists(obj, AMIMessage.JSON_KEY_XAN_ID);
		try {
			// Writes the single byte as the whole body; an IOException is printed and swallowed.
			payload.write(xanId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected AmiComparisonResult doAmiCompare(AMIMessage actual) {
		return new AmiComparisonResult(false, "Not implemented. Meant to be sent not received");
	}

}
