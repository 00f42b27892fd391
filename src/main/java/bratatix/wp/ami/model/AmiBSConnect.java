/*
 * JSON-only message with no payload: getPayload returns null, and comparing two of them throws
 * NotImplementedException.
 */
package bratatix.wp.ami.model;

import org.apache.commons.lang3.NotImplementedException;
import org.json.simple.JSONObject;

public class AmiBSConnect extends AMIMessage {
	public AmiBSConnect(JSONObject jsonObj) {
		super(jsonObj);
	}

	@Override
	protected AmiComparisonResult doAmiCompare(AMIMessage other) {
		throw new NotImplementedException("AmiBSConnect can't be compared");
	}

	@Override
	public byte[] getPayload() {
		return null;
	}
}
