/*
 * Receiver for a parsed JSON message; implementations update their state from it.
 */
package bratatix.wp.model.messages;

import org.json.simple.JSONObject;

public interface JSONMessageDelegate {

	void parseJSON(JSONObject json);

}
