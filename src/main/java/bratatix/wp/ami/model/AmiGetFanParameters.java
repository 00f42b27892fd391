/*
 * A bodiless fan-parameter request, built from a direction with its fixed message id, or from
 * JSON.
 */
package bratatix.wp.ami.model;

import org.json.simple.JSONObject;

public class AmiGetFanParameters extends AmiEmpty {

	public AmiGetFanParameters(Direction dir) {
		super(AMIMessage.AmiGetFanParameters, dir);
	}

	public AmiGetFanParameters(JSONObject obj) {
		super(obj);
	}

}
