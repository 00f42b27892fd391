/*
 * Builds a message from JSON with any message id, taken from "messageId", and the "amiPayload"
 * bytes appended after the header. The JSON "timeout" is not read, so the default applies.
 */
package bratatix.wp.ami.model;

import java.io.IOException;

import org.json.simple.JSONObject;

import bratatix.utils.JsonUtils;

public class AmiCustom extends AMIMessage {
	
	@SuppressWarnings("unchecked")
	public AmiCustom(JSONObject jsonObj) {
		super(JsonUtils.getByteIfExists(jsonObj, AMIMessage.JSON_KEY_CUSTOM_MESSAGE_ID).byteValue(),
				getDirectionForKey((String) jsonObj.get(AMIMessage.JSON_KEY_DIRECTION)));

		byte[] pload = JsonUtils.getByteArr(jsonObj, AMIMessage.JSON_KEY_AMI_PAYLOAD);
		try {
			payload.write(pload);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected AmiComparisonResult doAmiCompare(AMIMessage other) {	
		AmiCustom customOther = (AmiCustom) other;
		Boolean success = true;
		StringBuilder message = new StringBuilder();
		// getPayload includes the header, so a different message id also fails the match.
		success = compareIfNotNull(getPayload(), customOther.getPayload(), success, 
				message, "payload didn't match\n");		
		return new AmiComparisonResult(success, message.toString());
	}

}
