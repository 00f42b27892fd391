/*
 * Sends an AmiGetXanLog built once in the constructor and waits for the AmiXanLog answer. It then
 * runs the test's messages and reads the log again. The later log's amiCompare against the earlier
 * one decides the result and supplies the log text.
 */
package bratatix.wp.ami.controller;

import org.json.simple.JSONObject;

import bratatix.wp.ami.model.AMIMessage;
import bratatix.wp.ami.model.AmiComparisonResult;
import bratatix.wp.ami.model.AmiGetXanLog;
import bratatix.wp.ami.model.AmiXanLog;

/**
 * Reads the XAN log ("xanId": 0 FAN, 1 HAN) before and after the test's messages:
 * passes if the messages pass and the bytes to and from the XAN grew.
 */
public class AmiXanLogTest extends AMITest {

	private final AmiGetXanLog getXanLog;

	@SuppressWarnings("unchecked")
	public AmiXanLogTest(FANTestController controller, JSONObject test, int endpoint) {
		super(controller, test, endpoint);
		JSONObject get = new JSONObject();
		get.put(AMIMessage.JSON_KEY_MSG_TYPE, AMIMessage.JSON_AmiGetXanLog);
		get.put(AMIMessage.JSON_KEY_DIRECTION, AMIMessage.JSON_KEY_DIR_OUT);
		Object xanId = test.get(AMIMessage.JSON_KEY_XAN_ID);
		// Without "xanId" the FAN log is read. The default is stored as a long to match the Long
		// that json-simple gives for a parsed number.
		get.put(AMIMessage.JSON_KEY_XAN_ID, xanId != null ? xanId : (long) AMIMessage.AmiXanFan);
		getXanLog = new AmiGetXanLog(get);
	}

	@Override
	public UUTestResult run() {
		StringBuilder log = new StringBuilder(getName()).append('\n');
		AmiXanLog before = readXanLog(log);
		// The messages run only if the first read answered, and the second read happens only if
		// they passed.
		boolean ok = before != null && runMessages(messages, log);
		AmiXanLog after = ok ? readXanLog(log) : null;
		if (after != null) {
			AmiComparisonResult result = after.amiCompare(before);
			log.append(String.format("XAN log: to %d -> %d frames, %d -> %d bytes; from %d -> %d frames, %d -> %d bytes\n",
					before.getTo(), after.getTo(), before.getToBytes(), after.getToBytes(),
					before.getFrom(), after.getFrom(), before.getFromBytes(), after.getFromBytes()));
			log.append(result.message);
			// Once both logs are read, the comparison alone sets the result.
			ok = result.equal;
		} else {
			ok = false;
		}
		return new UUTestResult(ok, log.toString());
	}

	private AmiXanLog readXanLog(StringBuilder log) {
		controller.sendAmiMessage(getXanLog, fan, endpoint);
		// This waits with the test-level "timeout", not a message's own timeout.
		AmiXanLog xanLog = (AmiXanLog) receive(getTimeout(), AMIMessage.AmiXanLog, null);
		if (xanLog == null) {
			log.append("Timeout waiting for the XAN log\n");
		}
		return xanLog;
	}
}
