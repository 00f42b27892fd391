/*
 * Runs a capacity test over a data channel by sending downlink messages to one end device, on the
 * acknowledged or unacknowledged endpoint chosen at construction. Each message carries a payload
 * from UplinkCapacitySample.createPayload. That payload uses the same framed layout of identifier
 * bytes, sequence number, random data and CRC that UplinkCapacitySample parses.
 */
package bratatix.wp.model.capacity;

import bratatix.wp.controller.MessageController;
import bratatix.wp.model.devices.UUEndDevice;
import bratatix.wp.model.messages.PSDownlink;
import bratatix.wp.model.messages.PSLink;

public class DownlinkCapacityTest extends MessageCapacityTest{
	public static final String CHANNEL_NAME_ACK = "ACK";
	public static final String CHANNEL_NAME_UNACK = "UNACK";
	// 1 = acknowledged endpoint, 0 = unacknowledged endpoint
	private int endpoint;
	
	public DownlinkCapacityTest(int interval, int dataSize, UUEndDevice endDevice, int endpoint, MessageController messageController, int totalMsgs) {
		super(interval, dataSize, endDevice, messageController, totalMsgs);
		if (endpoint != PSLink.ENDPOINT_ACKNOWLEDGED && endpoint != PSLink.ENDPOINT_UNACKNOWLEDGED) {
			throw new IllegalArgumentException("Endpoint should be ENDPOINT_ACKNOWLEDGED or ENDPOINT_UNACKNOWLEDGED");
		}
		this.endpoint = endpoint;
		
		// dataSize counts the whole payload including the framing bytes. Values below
		// NON_PAYLOAD_BYTES are therefore rejected here, rather than failing later inside
		// createPayload.
		if (dataSize > UplinkCapacitySample.MAX_DATA_SIZE || dataSize < UplinkCapacitySample.NON_PAYLOAD_BYTES) {
			throw new IllegalArgumentException("invalid parameters");
		}
	}
	
	@Override
	protected void sendMessage() {
		// The sequence number wraps at MAX_SEQ_NUMBER, so a counter of 300 gives sequence number
		// 44.
		byte [] data = UplinkCapacitySample.createPayload(getDataSize(), (int) getCounter() % UplinkCapacitySample.MAX_SEQ_NUMBER);
		getMessageController().sendMessage(new PSDownlink(data, getEndDevice().getUuid(), endpoint));
	}

	@Override
	public String getChannelName() {
		StringBuilder sb = new StringBuilder("Data ");
		if (endpoint == PSLink.ENDPOINT_ACKNOWLEDGED) {
			sb.append(CHANNEL_NAME_ACK);
		} else if (endpoint == PSLink.ENDPOINT_UNACKNOWLEDGED) {
			sb.append(CHANNEL_NAME_UNACK);
		}
		return sb.toString();
	}

	@Override
	public int getChannelCode() {
		// Stays -1 only for an endpoint the constructor would already have rejected.
		int channelCode = -1;

		if (endpoint == PSLink.ENDPOINT_ACKNOWLEDGED) {
			channelCode = MessageCapacityTest.CHANNEL_DATA_ACK;
		} else if (endpoint == PSLink.ENDPOINT_UNACKNOWLEDGED) {
			channelCode = MessageCapacityTest.CHANNEL_DATA_UNACK;
		}
		return channelCode;
	}

}
