/*
 * Parses a reply to an end-device ping. The header holds the protocol version, the device UUID and
 * the ping ID, and the payload holds the ping time, a data size and the round-trip delay. The
 * matching ping command is attached later through setPing, which shares its lock with getPing.
 */
package bratatix.wp.model.messages;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

import bratatix.wp.model.messages.pscommands.PSCommandPingEndDevice;
import bratatix.wp.psconnection.PSConstants;

public class PSPong extends PSMessage {
	
	private Date pingTimestamp;
	private int dataSize;
	private int roundtripDelay;
	
	private int pingId;
	private byte[] uueid;
	
	private PSCommandPingEndDevice ping;

	public PSPong(int messageId, byte[] messageData) {
		super(messageId, 0, messageData, PSMESSAGE_TYPE_PONG);
		
		ping = null;
		int headerSize;
		int payloadSize;
		
		try {
			ByteBuffer buffer = ByteBuffer.wrap(this.data).order(ByteOrder.LITTLE_ENDIAN);
			
			headerSize = buffer.getInt();
			payloadSize = buffer.getInt();
			
			// The sizes must match the rest of the body exactly, so headerSize 30 and payloadSize
			// 10 need a 48-byte body.
			if (buffer.remaining() != headerSize + payloadSize){
				throw new IllegalArgumentException("Invalid header and payload size");
			}
			
			this.uueid = new byte[PSConstants.BYTES_FOR_UUID];
			
			this.protocolVersion = buffer.getInt();
			buffer.get(this.uueid);
			
			this.pingId = buffer.getInt();
			
			// Skips any further header bytes, so the payload is read at 8 + headerSize, e.g.
			// offset 38.
			buffer.position(headerSize + Integer.BYTES*2);
			
			// Unsigned 32-bit seconds are scaled to milliseconds.
			pingTimestamp = new Date(1000 * (0x00000000FFFFFFFFL & buffer.getInt()));
			dataSize = 0x0000FFFF & buffer.getShort();
			roundtripDelay = buffer.getInt();			
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalArgumentException();
		}
	}

	@Override
	protected byte[] getMessageDataBytes() throws MessageFormatException {
		return data;
	}

	public Date getPingTimestamp() {
		return pingTimestamp;
	}

	public int getDataSize() {
		return dataSize;
	}

	public int getRoundtripDelay() {
		return roundtripDelay;
	}

	public byte[] getUueid() {
		return uueid;
	}
	
	public int getPingId(){
		return pingId;
	}
	
	public synchronized PSCommandPingEndDevice getPing() {
		return ping;
	}

	public synchronized void setPing(PSCommandPingEndDevice ping) {
		this.ping = ping;
	}
}
