package bratatix.wp.ami.model;

import org.json.simple.JSONObject;

public class AmiGetHanParameters extends AmiEmpty {

	public AmiGetHanParameters(Direction dir) {
		super((byte) 50, dir);
	}

	public AmiGetHanParameters(JSONObject obj) {
		super(obj);
	}

}
