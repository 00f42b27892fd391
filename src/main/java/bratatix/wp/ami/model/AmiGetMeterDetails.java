package bratatix.wp.ami.model;

import org.json.simple.JSONObject;

public class AmiGetMeterDetails extends AmiEmpty {

	public AmiGetMeterDetails(Direction dir) {
		super((byte) 32, dir);
	}

	public AmiGetMeterDetails(JSONObject obj) {
		super(obj);
	}

}
