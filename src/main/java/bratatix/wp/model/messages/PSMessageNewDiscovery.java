/*
 * Discovery message whose body serves both as its device ID and as its serialized form.
 */
package bratatix.wp.model.messages;

import java.util.Arrays;

public class PSMessageNewDiscovery extends PSMessage {
	
	
	public PSMessageNewDiscovery(int messageId, byte[] messageData){
		super(messageId, 0, messageData, PSMESSAGE_TYPE_NEW_DISCOVERY);
	}
	
	public byte[] getDeviceId(){
		return data;
	}

	public byte[] getDeviceUUID(){
		// Returns a copy of bytes 13 onward, so a 29-byte body gives 16 bytes.
		return Arrays.copyOfRange(data, 13, data.length);
	}
	
	@Override
	protected byte[] getMessageDataBytes() throws MessageFormatException {
		return data;
	}
}
