/*
 * A bodiless meter-details request, built from a direction with its fixed message id, or from
 * JSON.
 */
package bratatix.wp.ami.model;

import org.json.simple.JSONObject;

public class AmiGetMeterDetails extends AmiEmpty {

	public AmiGetMeterDetails(Direction dir) {
		super(AMIMessage.AmiGetMeterDetails, dir);
	}

	public AmiGetMeterDetails(JSONObject obj) {
		super(obj);
	}

}
