package bratatix.wp.ami.controller;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import bratatix.wp.ami.model.AMIMessage;
import bratatix.wp.ami.model.AmiComparisonResult;
import bratatix.wp.ami.model.AmiMessageFactory;

/**
 * One test of an AMI test file: its "messages" in order. An "out" message is sent to the FAN,
 * an "in" message is awaited within its timeout and compared with the one received.
 */
public class AMITest {

	protected final FANTestController controller;
	protected final JSONObject test;
	protected final int endpoint;
	protected final List<AMIMessage> messages = new ArrayList<AMIMessage>();
	protected byte[] fan;

	public AMITest(FANTestController controller, JSONObject test, int endpoint) {
		this.controller = controller;
		this.test = test;
		this.endpoint = endpoint;
		// All messages are parsed here, so a malformed test fails at load with an
		// IllegalArgumentException that starts with "Test \"".
		JSONArray msgs = (JSONArray) test.get(AMIMessage.JSON_KEY_MESSAGES);
		if (msgs == null) {
			throw new IllegalArgumentException("Test \"" + getName() + "\" has no \"messages\"");
		}
		for (int i = 0; i < msgs.size(); i++) {
			AMIMessage msg = AmiMessageFactory.createAmiMessage((JSONObject) msgs.get(i));
			if (msg == null) {
				throw new IllegalArgumentException("Test \"" + getName() + "\", message " + (i + 1) + " is not valid: " + msgs.get(i));
			}
			messages.add(msg);
		}
	}

	public void setFan(byte[] fanUueid) {
		this.fan = fanUueid;
	}

	public String getName() {
		Object name = test.get("name");
		return name != null ? name.toString() : "AMI test";
	}

	/** The test's "timeout" in ms for the answers it waits for itself (default 30 s). */
	protected long getTimeout() {
		Object timeout = test.get(AMIMessage.JSON_KEY_TIMEOUT);
		// "timeout" must be a JSON number; any other type throws ClassCastException.
		return timeout != null ? ((Number) timeout).longValue() : AMIMessage.DEFAULT_TIMEOUT_MILLIS;
	}

	public UUTestResult run() {
		StringBuilder log = new StringBuilder(getName()).append('\n');
		boolean ok = runMessages(messages, log);
		return new UUTestResult(ok, log.toString());
	}

	/**
	 * Sends the "out" messages and checks the "in" ones, in order; stops at the first failure.
	 */
	protected boolean runMessages(List<AMIMessage> msgs, StringBuilder log) {
		for (AMIMessage msg : msgs) {
			if (msg.getDirection() == AMIMessage.Direction.out) {
				controller.sendAmiMessage(msg, fan, endpoint);
			} else {
				// Each "in" message waits with its own timeout, not the test's.
				AMIMessage received = receive(msg.getTimeout(), msg.getMessageId(), msg.getMessageSubType());
				if (received == null) {
					log.append("Timeout waiting for ").append(describe(msg)).append('\n');
					return false;
				}
				// The expected message compares itself with the received one and checks only the
				// fields it gives, so the order of the two matters.
				AmiComparisonResult result = msg.amiCompare(received);
				if (!result.equal) {
					log.append(describe(msg)).append(" differs:\n").append(result.message);
					return false;
				}
				log.append("Received ").append(describe(msg)).append('\n');
			}
		}
		return true;
	}

	/**
	 * The next AMI message with that id (and subtype), or null if none came within the timeout.
	 */
	protected AMIMessage receive(long timeout, byte msgId, Byte subType) {
		AMIMessage msg = controller.getAMIMessage(timeout, msgId, subType);
		// An answer with another id counts as none, and the caller reports it as a timeout.
		return msg != null && msg.getMessageId() == msgId ? msg : null;
	}

	protected static String describe(AMIMessage msg) {
		return String.format("%s (0x%02X)", msg.getClass().getSimpleName(), msg.getMessageId());
	}
}
