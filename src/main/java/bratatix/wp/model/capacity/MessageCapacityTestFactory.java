/*
 * Checks interval, data size and message count, then maps a channel code to the matching capacity
 * test. The control channel gets a ping-based test wired to the device controller's ping manager.
 * The two data channels get a downlink test on the acknowledged or unacknowledged endpoint.
 */
package bratatix.wp.model.capacity;

import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.model.devices.UUEndDevice;
import bratatix.wp.model.messages.PSLink;

public class MessageCapacityTestFactory {
	public static final MessageCapacityTest createTest(int interval, int dataSize, UUEndDevice endDevice, int channel, MessageController messageController, DevicesController devicesController, int totalMsgs) {
		MessageCapacityTest mct = null;
		
		if (interval > MessageCapacityTest.MAX_INTERVAL_MILLIS || interval < MessageCapacityTest.MIN_INTERVAL_MILLIS) {
			throw new IllegalArgumentException("Invalid interval");
		}
		
		// This check allows 0 to 4096, but a data test also requires at least NON_PAYLOAD_BYTES. A
		// data size of 3 therefore passes here and is then rejected by the DownlinkCapacityTest
		// constructor.
		if (dataSize > 4096 || dataSize < 0) {
			throw new IllegalArgumentException("Invalid data size");
		}
		
		// Zero is accepted and means the test runs until stopped.
		if (totalMsgs < 0 || totalMsgs > MessageCapacityTest.MAX_NUMBER_MSGS) {
			throw new IllegalArgumentException("Invalid total messages");
		}
		
		if (channel == MessageCapacityTest.CHANNEL_CONTROL) {
			mct = new ControlCapacityTest(interval, dataSize, endDevice, messageController, devicesController.getPingManager(), totalMsgs);
		} else if (channel == MessageCapacityTest.CHANNEL_DATA_ACK || channel == MessageCapacityTest.CHANNEL_DATA_UNACK) {
			// 1 = acknowledged endpoint, 0 = unacknowledged endpoint
			int endpoint = channel == MessageCapacityTest.CHANNEL_DATA_ACK ? PSLink.ENDPOINT_ACKNOWLEDGED : PSLink.ENDPOINT_UNACKNOWLEDGED;  
			mct = new DownlinkCapacityTest(interval, dataSize, endDevice, endpoint, messageController, totalMsgs);
		} else {
			throw new IllegalArgumentException("Invalid channel");
		}
		
		return mct;
	}
	
	
}
