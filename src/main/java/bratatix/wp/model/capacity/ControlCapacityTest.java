/*
 * Runs a capacity test over the control channel by sending ping commands to one end device, paced
 * by the MessageCapacityTest loop.
 */
package bratatix.wp.model.capacity;

import bratatix.wp.controller.MessageController;
import bratatix.wp.controller.PingManager;
import bratatix.wp.model.devices.UUEndDevice;
import bratatix.wp.model.messages.pscommands.PSCommand;
import bratatix.wp.model.messages.pscommands.PSCommandDelegate;
import bratatix.wp.model.messages.pscommands.PSCommandPingEndDevice;

public class ControlCapacityTest extends MessageCapacityTest implements PSCommandDelegate {
	public static final String CHANNEL_NAME_CONTROL = "Control";
	
	private PingManager pingManager;
	
	public ControlCapacityTest(int interval, int dataSize, UUEndDevice endDevice, MessageController messageController, PingManager pingManager, int totalMsgs) {
		super(interval, dataSize, endDevice, messageController, totalMsgs);
		this.pingManager = pingManager;
	}
	
	@Override
	protected void sendMessage() {
		// Each ping carries the configured data size and the next id from the ping manager,
		// narrowed to int; the ping is sent first and then registered with the manager.
		PSCommandPingEndDevice ping = new PSCommandPingEndDevice(this, getEndDevice().getUuid(), getDataSize(), (int) pingManager.getNextPingId());
		getMessageController().sendMessage(ping);
		pingManager.addPing(ping);
	}
	
	@Override
	public void commandReceivedResponse(PSCommand command) {
		
	}

	@Override
	public String getChannelName() {
		return CHANNEL_NAME_CONTROL;
	}

	@Override
	public int getChannelCode() {
		return MessageCapacityTest.CHANNEL_CONTROL;
	}
}
