/*
 * Runs the test's scripted messages and, only if they pass, asks the FAN for its parameters and
 * then sends a meter time set, waiting up to getTimeout() for each reply. Every outcome is
 * appended to a log that becomes the message of the returned UUTestResult.
 */
package bratatix.wp.ami.controller;

import java.util.Date;

import org.json.simple.JSONObject;

import bratatix.wp.ami.model.AMIMessage;
import bratatix.wp.ami.model.AMIMessage.Direction;
import bratatix.wp.ami.model.AmiEvent;
import bratatix.wp.ami.model.AmiFanParameters;
import bratatix.wp.ami.model.AmiGetFanParameters;
import bratatix.wp.ami.model.AmiSetMeterTime;

/**
 * Runs the test's messages, reads the FAN parameters' time tolerance, then sets the meter time:
 * passes if the meter time the FAN reports (event) is within the tolerance of this PC's clock.
 */
public class AmiTestTime extends AMITest {

	public AmiTestTime(FANTestController controller, JSONObject test, int endpoint) {
		super(controller, test, endpoint);
	}

	@Override
	public UUTestResult run() {
		StringBuilder log = new StringBuilder(getName()).append('\n');
		boolean ok = runMessages(messages, log);
		if (ok) {
			controller.sendAmiMessage(new AmiGetFanParameters(Direction.out), fan, endpoint);
			AmiFanParameters params = (AmiFanParameters) receive(getTimeout(), AMIMessage.AmiFanParameters, null);
			AmiEvent event = null;
			// The meter time request is sent only after the parameters arrive, because the check
			// needs their tolerance; a null reply counts as a timeout.
			if (params != null) {
				controller.sendAmiMessage(new AmiSetMeterTime(Direction.out), fan, endpoint);
				event = (AmiEvent) receive(getTimeout(), AMIMessage.AmiEvent, null);
			}
			if (event == null) {
				log.append(params == null ? "Timeout waiting for the FAN parameters\n" : "Timeout waiting for the meter time\n");
				ok = false;
			} else {
				// Both times are in seconds: a meter time of 1000 against a clock of 997 gives an
				// offset of 3, which passes a tolerance of 3 or more.
				long offset = event.getAmiTime() - System.currentTimeMillis() / 1000;
				ok = Math.abs(offset) <= params.getTimeTolerance();
				log.append(String.format("Meter time %s, off by %d s (tolerance %d s)\n",
						new Date(event.getAmiTime() * 1000L), offset, params.getTimeTolerance()));
			}
		}
		return new UUTestResult(ok, log.toString());
	}
}
