/*
 * Builds a set-base-channel command whose payload is the channel as one little-endian short. It
 * can be made from a value plus delegate or from JSON with no delegate, and setChannel rebuilds
 * the payload so the data always matches the stored channel.
 */
package bratatix.wp.model.messages.pscommands;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidParameterException;

import org.json.simple.JSONObject;

import bratatix.utils.JsonUtils;

public class PSCommandSetBaseChannel extends PSCommand {
	
	/**
	 * These bounds are declared for callers; neither constructor nor setChannel checks them.
	 */
	public static final int MAX_BASE_FREQUENCY = 9297;
	public static final int MIN_BASE_FREQUENCY = 1382;
	
	private short channel;

	public PSCommandSetBaseChannel(short channel, PSCommandDelegate delegate)  {
		super(null, COMMAND_TYPE_SET_BASE_CHANNEL, delegate);
		this.channel = channel;
		setUpData(this.channel);
	}

	public PSCommandSetBaseChannel(JSONObject json) {
		super(null, COMMAND_TYPE_SET_BASE_CHANNEL, null);
		// A missing "channel" key fails with InvalidParameterException; a present one is cut to
		// its low 16 bits by shortValue.
		Integer ch = JsonUtils.getIntIfExists(json, "channel");
		if(ch == null) {
			throw new InvalidParameterException("channel must be defined in the json file.");
		}
		this.channel = ch.shortValue();
		setUpData(this.channel);
	}

	public void setChannel(short channel) {
		// Rebuilding the payload with the field keeps data and channel in step after construction.
		this.channel = channel;
		setUpData(this.channel);
	}
	
	public int getChannel() {
		return this.channel;
	}

	private void setUpData(short channel)  {		
		this.data = ByteBuffer
				.allocate(2)
				.order( ByteOrder.LITTLE_ENDIAN )
				.putShort(channel)
				.array();	
	}

	@Override
	public String getTypeString() {
		return "Set Base Frequency";
	}

	@Override
	public String getContentString() {
		return Integer.toString(this.channel);
	}
	
}
