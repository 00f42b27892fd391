/*
 * Builds a message whose payload is random bytes. Only the size is controlled: it comes from JSON
 * or defaults to 512. Comparing such messages throws NotImplementedException.
 */
package bratatix.wp.ami.model;

import java.io.IOException;
import java.util.Random;

import org.apache.commons.lang3.NotImplementedException;
import org.json.simple.JSONObject;

import bratatix.utils.JsonUtils;

public class AmiRandomPayload extends AMIMessage {

	private static final int DEFAULT_PAYLOAD_SIZE = 512;

	AmiRandomPayload(byte[] bytes) {
		super(bytes);
	}

	public AmiRandomPayload(JSONObject json) {
		super(json);
		Integer payloadSize = JsonUtils.getIntIfExists(json, AMIMessage.JSON_KEY_SIZE);
		if (payloadSize == null) {
			payloadSize = DEFAULT_PAYLOAD_SIZE;
		}

		byte[] bytes = new byte[payloadSize];
		// A new unseeded Random is created on each call, so two messages built from the same JSON
		// get different bytes.
		new Random().nextBytes(bytes);

		try {
			payload.write(bytes);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected AmiComparisonResult doAmiCompare(AMIMessage other) {
		throw new NotImplementedException("AmiRandomPayload can't be compared");
	}

}
