/*
 * Decodes a list of blacklisted channels from the response data: a little-endian short count,
 * followed by that many little-endian shorts. The command type is supplied by the caller rather
 * than fixed. Failed replies leave channels null, which getContentString reports as "Error".
 * Comparison ignores channel order.
 */
package bratatix.wp.model.messages.pscommands.responses;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class PSCommandResponseReadBlacklistedChannels extends PSCommandResponse {
	// VARIABLE DEFINITION
	// blacklisted channels
	protected int[] channels;

	// CONSTRUCTOR
	public PSCommandResponseReadBlacklistedChannels(int messageId, int commandId,
			byte[] commandData, short commandType) {
		// fill info regarding the command itself
		super(messageId, commandId, commandData, commandType);

		// if success, load data from command
		if (getErrorCode() == COMMAND_RESPONSE_SUCCESS) {
			try {
				byte respData[] = getCommandResponseData();
				// check response
				if ((respData.length == 0) || ((respData.length % 2) != 0)) {
					throw new IllegalArgumentException();
				}

				// get buffer
				ByteBuffer bb = ByteBuffer.wrap(respData).order(ByteOrder.LITTLE_ENDIAN);

				// get channels
				int numChannels = bb.getShort();
				// A count larger than the shorts that remain makes getShort throw
				// BufferUnderflowException, and a count with its top bit set is negative and makes
				// the allocation throw; both end in the IllegalArgumentException below.
				channels = new int[numChannels];
				for (int i = 0; i < numChannels; i++) {
					channels[i] = bb.getShort();
				}
			} catch (Exception e) {
				// Every failure, including the length check above, becomes a new exception with no
				// message or cause.
				throw new IllegalArgumentException();
			}
		} else {
			channels = null;
		}
	}

	@Override
	public boolean doCompareResponseData(PSCommandResponse response) {
		if (response instanceof PSCommandResponseReadBlacklistedChannels) {
			// sort the two list and compare
			int[] list_1 = Arrays.copyOf(channels, channels.length);
			Arrays.sort(list_1);
			int[] list_2 = Arrays.copyOf(((PSCommandResponseReadBlacklistedChannels) response).getChannels(),
					((PSCommandResponseReadBlacklistedChannels) response).getChannels().length);
			Arrays.sort(list_2);
			return Arrays.equals(list_1, list_2);
		} else {
			return false;
		}
	}

	public int[] getChannels() {
		return channels;
	}

	@Override
	public String getTypeString() {
		return "Response to Read Blacklisted Channel";
	}

	@Override
	public String getContentString() {
		if (channels == null) {
			return "Error";
		}
		// Each channel is followed by a space, so channels 11 and 13 give "11 13 " and an empty
		// list gives "".
		String resp = "";
		for (int channel : channels) {
			resp = resp + channel + " ";
		}
		return resp;
	}
}
