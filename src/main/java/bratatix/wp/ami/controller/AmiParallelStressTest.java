/*
 * Each round rebuilds the test's messages from their JSON, with request ids moved up by the round
 * number. It sends every "out" message at once and keeps every "in" message as pending. It then
 * takes answers until each pending message is paired by message id and request id, or until the
 * longest "in" timeout has passed. An answer that pairs but differs counts as a failure.
 */
package bratatix.wp.ami.controller;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import bratatix.wp.ami.model.AMIMessage;
import bratatix.wp.ami.model.AmiComparisonResult;
import bratatix.wp.ami.model.AmiMessageFactory;
import bratatix.wp.ami.model.AmiRawDlms;
import bratatix.wp.ami.model.AmiRawHdlc;
import bratatix.wp.ami.model.AmiResponse;

/**
 * Sends the test's "out" messages "count" times without waiting (request ids counted up from the given
 * ones), then matches the answers to the expected "in" messages by message id and request id.
 */
public class AmiParallelStressTest extends AMITest {

	public static final int DEFAULT_COUNT = 10;

	private final int count;

	public AmiParallelStressTest(FANTestController controller, JSONObject test, int endpoint) {
		super(controller, test, endpoint);
		Object n = test.get("count");
		// Without "count" the test runs DEFAULT_COUNT rounds.
		count = n != null ? ((Number) n).intValue() : DEFAULT_COUNT;
	}

	@SuppressWarnings("unchecked")
	@Override
	public UUTestResult run() {
		StringBuilder log = new StringBuilder(getName()).append('\n');
		JSONArray msgs = (JSONArray) test.get(AMIMessage.JSON_KEY_MESSAGES);
		List<AMIMessage> pending = new ArrayList<AMIMessage>();
		long timeout = 0;
		int sent = 0;
		long start = System.currentTimeMillis();
		for (int round = 0; round < count; round++) {
			for (Object o : msgs) {
				// The copy keeps the put below out of the test's own JSON, which later rounds read
				// again with the original request id.
				JSONObject json = new JSONObject((JSONObject) o);
				Object reqId = json.get(AMIMessage.JSON_KEY_REQ_ID);
				if (reqId != null) {
					// Example: requestId 7 in round 9 becomes 16; the 0xFF mask wraps 255 + 1 to
					// 0.
					json.put(AMIMessage.JSON_KEY_REQ_ID, (((Number) reqId).longValue() + round) & 0xFF);
				}
				AMIMessage msg = AmiMessageFactory.createAmiMessage(json);
				if (msg.getDirection() == AMIMessage.Direction.out) {
					controller.sendAmiMessage(msg, fan, endpoint);
					sent++;
				} else {
					pending.add(msg);
					// The wait window is the largest single "in" timeout, counted from after the
					// last send, not a sum over the messages.
					timeout = Math.max(timeout, msg.getTimeout());
				}
			}
		}
		int expected = pending.size();
		int failed = 0;
		long deadline = System.currentTimeMillis() + timeout;
		while (!pending.isEmpty() && System.currentTimeMillis() < deadline) {
			// A received message that pairs with nothing pending, or a null from a timeout, is
			// dropped, and the loop checks the deadline again.
			AMIMessage received = controller.getAMIMessage(deadline - System.currentTimeMillis());
			AMIMessage match = received != null ? findMatch(pending, received) : null;
			if (match != null) {
				pending.remove(match);
				AmiComparisonResult result = match.amiCompare(received);
				if (!result.equal) {
					failed++;
					log.append(describe(match)).append(" request ").append(requestId(match)).append(" differs:\n").append(result.message);
				}
			}
		}
		// Received counts every paired answer, including those that differ: 10 expected, 10 paired
		// and 10 differ gives "10 of 10 answers received (10 differ)".
		log.append(String.format("Sent %d messages, %d of %d answers received (%d differ) in %d ms\n",
				sent, expected - pending.size(), expected, failed, System.currentTimeMillis() - start));
		for (AMIMessage missing : pending) {
			log.append("No answer: ").append(describe(missing)).append(" request ").append(requestId(missing)).append('\n');
		}
		return new UUTestResult(pending.isEmpty() && failed == 0, log.toString());
	}

	private static AMIMessage findMatch(List<AMIMessage> pending, AMIMessage received) {
		for (AMIMessage msg : pending) {
			// The first pending message in send order wins. Objects.equals lets two null request
			// ids match, so types without a request id pair by message id alone.
			if (msg.getMessageId() == received.getMessageId() && Objects.equals(requestId(msg), requestId(received))) {
				return msg;
			}
		}
		return null;
	}

	/**
	 * Only these three types carry a request id; any other type gives null.
	 */
	private static Integer requestId(AMIMessage msg) {
		if (msg instanceof AmiResponse) {
			return ((AmiResponse) msg).getRequestId();
		} else if (msg instanceof AmiRawDlms) {
			return ((AmiRawDlms) msg).getRequestId();
		} else if (msg instanceof AmiRawHdlc) {
			return ((AmiRawHdlc) msg).getRequestId();
		}
		return null;
	}
}
