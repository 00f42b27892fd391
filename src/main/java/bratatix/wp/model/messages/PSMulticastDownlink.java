/*
 * Downlink addressed to a multicast group rather than a single device. Each constructor lets
 * PSDownlink set up the fields, then overrides the type code and sets a 2-byte target.
 */
package bratatix.wp.model.messages;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PSMulticastDownlink extends PSDownlink {

	public PSMulticastDownlink(int applicationID, byte[] messageData, byte[] target,  int endpoint) {
		super(applicationID, messageData, target, endpoint);
		setTypeCode(PSMESSAGE_TYPE_MULTICAST_DOWNLINK);
		setBytesForTarget(Short.BYTES);
	}
	
	public PSMulticastDownlink(int messageID, int applicationID, byte[] messageData, byte[] target) {
		super(applicationID, messageData, target);
		setTypeCode(PSMESSAGE_TYPE_MULTICAST_DOWNLINK);
		setBytesForTarget(Short.BYTES);
	}

	public PSMulticastDownlink(byte[] messageData, byte[] target, int endpoint){
		super(messageData, target, endpoint);
		setTypeCode(PSMESSAGE_TYPE_MULTICAST_DOWNLINK);
		setBytesForTarget(Short.BYTES);		
	}
	
	public PSMulticastDownlink(byte[] messageData, byte[] target){
		super(messageData, target);
		setTypeCode(PSMESSAGE_TYPE_MULTICAST_DOWNLINK);
		setBytesForTarget(Short.BYTES);
	}

	@Override
	public String getTargetString() {
		// The first two target bytes are read little-endian as an unsigned group number, so 01 02
		// gives 513.
		int multicastGroup = 0x0000ffff & ByteBuffer.wrap(target).order(ByteOrder.LITTLE_ENDIAN).getShort();
		return "Multicast group "+multicastGroup;
	}
}
