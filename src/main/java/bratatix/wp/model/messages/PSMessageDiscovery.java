/*
 * Discovery message whose whole body is the device ID; the same bytes are returned unchanged as
 * the serialized body.
 */
package bratatix.wp.model.messages;

public class PSMessageDiscovery extends PSMessage {
	
	public PSMessageDiscovery(int messageId, byte[] messageData){
		super(messageId, 0, messageData, PSMESSAGE_TYPE_DISCOVERY);
	}
	
	public byte[] getDeviceId(){
		return data;
	}

	@Override
	protected byte[] getMessageDataBytes() throws MessageFormatException {
		return data;
	}
}
