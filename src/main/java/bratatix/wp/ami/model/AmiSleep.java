/*
 * Acts as a timed pause: getPayload blocks for millis (from JSON, default 1000) and then returns
 * null instead of bytes. Comparing sleep messages throws NotImplementedException.
 */
package bratatix.wp.ami.model;

import org.apache.commons.lang3.NotImplementedException;
import org.json.simple.JSONObject;

import bratatix.utils.JsonUtils;

public class AmiSleep extends AMIMessage {

	public static final long DEFAULT_SLEEP_MILLIS = 1000;

	Long millis;

	public AmiSleep(JSONObject json) {
		super(json);
		millis = JsonUtils.getLongIfExists(json, AMIMessage.JSON_KEY_MILLIS);
		if (millis == null) {
			millis = DEFAULT_SLEEP_MILLIS;
		}
	}

	@Override
	public byte[] getPayload() {
		try {
			// If interrupted, the exception is printed and null is returned at once; the thread's
			// interrupt flag stays cleared.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected AmiComparisonResult doAmiCompare(AMIMessage other) {
		throw new NotImplementedException("Can't compare sleep messages");
	}
}
