/*
 * A header-only message of the set-meter-time type, built through AmiEmpty from either a direction
 * or a JSON object.
 */
package bratatix.wp.ami.model;

import org.json.simple.JSONObject;

public class AmiSetMeterTime extends AmiEmpty {

	public AmiSetMeterTime(Direction dir) {
		super(AMIMessage.AmiSetMeterTime, dir);
	}

	public AmiSetMeterTime(JSONObject json) {
		super(json);
	}
}
