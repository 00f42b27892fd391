/*
 * Builds an AT command message from JSON; its payload is made only of the PSDownlinkATCommand data
 * for the "cmd" value.
 */
package bratatix.wp.ami.model;

import java.io.IOException;

import org.json.simple.JSONObject;

import bratatix.utils.JsonUtils;
import bratatix.wp.model.messages.PSDownlinkATCommand;

public class AmiATCommand extends AMIMessage {

	private String atCommand;

	@SuppressWarnings("unchecked")
	public AmiATCommand(JSONObject jsonObj) {
		super(jsonObj);
		atCommand = (String) JsonUtils.getIfExists(jsonObj, AMIMessage.JSON_KEY_COMMAND);
		byte[] data = PSDownlinkATCommand.createDownlinkATData(atCommand);

		// Drops the two header bytes the base constructor wrote.
		payload.reset();
		try {
			payload.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected AmiComparisonResult doAmiCompare(AMIMessage other) {
		return new AmiComparisonResult(false, "Not implemented");
	}

}
