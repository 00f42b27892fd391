package bratatix.wp.model.capacity;

import bratatix.wp.controller.MessageController;
import bratatix.wp.model.devices.UUEndDevice;
import bratatix.wp.model.messages.PSDownlink;

public class DownlinkCapacityTest extends MessageCapacityTest{
	public static final String CHANNEL_NAME_ACK = "ACK";
	public static final String CHANNEL_NAME_UNACK = "UNACK";
	// 1 = acknowledged endpoint, 0 = unacknowledged endpoint
	private int endpoint;
	
	public DownlinkCapacityTest(int frequency, int dataSize, UUEndDevice endDevice, int endpoint, MessageController messageController, int totalMsgs) {
		super(frequency, dataSize, endDevice, messageController, totalMsgs);
		if (endpoint != 1 && endpoint != 0) {
			throw new IllegalArgumentException("Endpoint should be ENDPOINT_ACKNOWLEDGED or ENDPOINT_UNACKNOWLEDGED");
		}
		this.endpoint = endpoint;
		
		if (dataSize > UplinkCapacitySample.MAX_DATA_SIZE || dataSize < UplinkCapacitySample.NON_PAYLOAD_BYTES) {
			throw new IllegalArgumentException("invalid parameters");
		}
	}
	
	@Override
	protected void sendMessage() {
		byte [] data = UplinkCapacitySample.createPayload(getDataSize(), (int) getCounter() % 256);
		getMessageController().sendMessage(new PSDownlink(data, getEndDevice().getUuid(), endpoint));
	}

	@Override
	public String getChannelName() {
		StringBuilder sb = new StringBuilder("Data ");
		if (endpoint == 1) {
			sb.append(CHANNEL_NAME_ACK);
		} else if (endpoint == 0) {
			sb.append(CHANNEL_NAME_UNACK);
		}
		return sb.toString();
	}

	@Override
	public int getChannelCode() {
		int channelCode = -1;

		if (endpoint == 1) {
			channelCode = MessageCapacityTest.CHANNEL_DATA_ACK;
		} else if (endpoint == 0) {
			channelCode = MessageCapacityTest.CHANNEL_DATA_UNACK;
		}
		return channelCode;
	}

}
