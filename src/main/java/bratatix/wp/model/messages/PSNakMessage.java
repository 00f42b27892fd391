/*
 * Negative acknowledgement carrying the ID of the refused message and a 16-bit error code. It is
 * built either for sending or from a received 4-byte body.
 */
package bratatix.wp.model.messages;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PSNakMessage extends PSMessageResponse{

	private short errorCode;
	
	public PSNakMessage(int messageIDtoACK) {
		super(messageIDtoACK, PSMESSAGE_TYPE_NAK);
		this.messageIDtoACK = messageIDtoACK;
	}

	public PSNakMessage(byte[] data, int messageId){
		
		// The implicit superclass constructor has already drawn a counter ID; this line replaces
		// it with the received one.
		this.messageId = messageId;
		
		try {
			ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);			
			this.messageIDtoACK = (0xFFFF & buffer.getShort());
			this.errorCode = buffer.getShort();
		} catch (Exception e) {
			throw new IllegalArgumentException();
		}
	}

	@Override
	protected byte[] getMessageDataBytes() throws MessageFormatException {
		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.order(ByteOrder.LITTLE_ENDIAN);		
		
		// ID 0x1234 with error 5 gives the bytes 34 12 05 00.
		buffer.putShort((short) (messageIDtoACK & 0x0000ffff));		
		buffer.putShort(this.errorCode);
		
		return buffer.array();
	}

	public short getErrorCode() {
		return errorCode;
	}
	
	
}
