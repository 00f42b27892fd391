/*
 * Received message whose only content is a flag, which is true when the first byte of the body
 * equals 0xac.
 */
package bratatix.wp.model.messages;

public class PSMessageAuthenticated extends PSMessage {
	
	private boolean isAuthenticated = false;
	
	public PSMessageAuthenticated(int messageId, byte[] messageData){
		super(messageId, 0, messageData, PSMESSAGE_TYPE_AUTHENTICATED);
		
		try {
			// An empty body makes the index fail, and that failure is reported as
			// IllegalArgumentException.
			isAuthenticated = (messageData[0] == (byte) 0xac);
		} catch (Exception e) {
			throw new IllegalArgumentException();
		}
	}
	
	@Override
	protected byte[] getMessageDataBytes() throws MessageFormatException {
		return null;
	}

	public boolean isAuthenticated(){
		return isAuthenticated;
	}
}
