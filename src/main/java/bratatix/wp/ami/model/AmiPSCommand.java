/*
 * Wraps a command that PSCommandFactory builds from the same JSON object. It writes no payload of
 * its own, and its comparison returns null instead of a result.
 */
package bratatix.wp.ami.model;

import org.json.simple.JSONObject;

import bratatix.wp.model.messages.pscommands.PSCommand;
import bratatix.wp.model.messages.pscommands.PSCommandFactory;

public class AmiPSCommand extends AMIMessage {

	private PSCommand psCommand;

	public AmiPSCommand(JSONObject json) {
		super(json);
		psCommand = PSCommandFactory.createCommand(json);
	}

	@Override
	protected AmiComparisonResult doAmiCompare(AMIMessage other) {
		return null;
	}

	public PSCommand getPsCommand() {
		return psCommand;
	}
}
