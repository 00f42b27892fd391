/*
 * A bodiless HAN-parameter request, built from a direction with its fixed message id, or from
 * JSON.
 */
package bratatix.wp.ami.model;

import org.json.simple.JSONObject;

public class AmiGetHanParameters extends AmiEmpty {

	public AmiGetHanParameters(Direction dir) {
		super(AMIMessage.AmiGetHanParameters, dir);
	}

	public AmiGetHanParameters(JSONObject obj) {
		super(obj);
	}

}
