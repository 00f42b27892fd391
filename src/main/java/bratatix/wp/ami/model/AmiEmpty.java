/*
 * Header-only message; two instances always compare equal, even when their message ids or
 * directions differ.
 */
package bratatix.wp.ami.model;

import org.json.simple.JSONObject;

public class AmiEmpty extends AMIMessage {

	public AmiEmpty(byte messageId, Direction dir) {
		super(messageId, dir);
	}
	
	public AmiEmpty(JSONObject jsonObj) {
		super(jsonObj);
	}

	@Override
	protected AmiComparisonResult doAmiCompare(AMIMessage other) {
		return new AmiComparisonResult(true, "");
	}
}
