/*
 * Base for every protocol message: it holds a message ID, a one-byte type code, an application ID,
 * a raw body, a creation timestamp and an optional response. toBytes joins the three-byte header
 * from createMessageHeader with the body each subclass supplies through getMessageDataBytes. IDs
 * come from one static counter shared by all instances, unless a constructor is given an explicit
 * ID, as the factory does for received messages.
 */
package bratatix.wp.model.messages;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import bratatix.utils.DatatypeConverter;
import bratatix.wp.psconnection.PSConstants;

public abstract class PSMessage {
	public static final int NO_APPLICATION_ID = -1;
	public static final int PROTOCOL_VERSION_UNKNOWN = -1;
	
	public static final int BYTES_FOR_SIZE = 4;
	
	protected int messageId;
	protected long applicationId;
	protected byte[] data;

	private byte typeCode;
	private Date timestamp;
	
	/**
	 * Shared by all subclasses and threads; it is read and advanced only under counterLock in
	 * getNextMessageId.
	 */
	private static int messageIdCounter = 0;
	private static Object counterLock = new Object();
	
	private PSMessageResponse response;
	
	protected int protocolVersion;
	
	public static final byte PSMESSAGE_TYPE_AUTHENTICATED = 0x00;
	public static final byte PSMESSAGE_TYPE_UPLINK = 0x01;
	public static final byte PSMESSAGE_TYPE_DOWNLINK = 0x02;
	public static final byte PSMESSAGE_TYPE_MULTICAST_DOWNLINK = 0x03;
	public static final byte PSMESSAGE_TYPE_COMMAND = 0x04;
	public static final byte PSMESSAGE_TYPE_DEVICE_STATUS = 0x05;
	public static final byte PSMESSAGE_TYPE_ACK = 0x06;
	public static final byte PSMESSAGE_TYPE_LOG = 0x07;
	public static final byte PSMESSAGE_TYPE_DOWNLINK_ACK = 0x08;
	public static final byte PSMESSAGE_TYPE_JSON = 0x09;
	public static final byte PSMESSAGE_TYPE_FULL_UPLINK = 0x0A;
	public static final byte PSMESSAGE_TYPE_NAK = 0x0B;
	public static final byte PSMESSAGE_TYPE_MULTICAST_NOTIFICATION = 0x0C;
	public static final byte PSMESSAGE_TYPE_PONG = 0x0D;
	public static final byte PSMESSAGE_TYPE_NEW_DISCOVERY = 0x7c;
	public static final byte PSMESSAGE_TYPE_DISCOVERY = 0x7F;
	
	/**
	 * These response codes repeat the downlink, multicast downlink and command codes with the top
	 * bit set, e.g. 0x84 = 0x80 | 0x04.
	 */
	public static final byte PSMESSAGE_TYPE_DOWNLINK_RESP = (byte) 0x82;
	public static final byte PSMESSAGE_TYPE_MULTICAST_DOWNLINK_RESP = (byte) 0x83;
	public static final byte PSMESSAGE_TYPE_COMMAND_RESP = (byte) 0x84;
	
	public static final byte PSMESSAGE_TYPE_HW_INFO = (byte) 0x0e;
	public static final byte PSMESSAGE_TYPE_COMMAND_UNDEFINED = (byte) 0xFF;
	
	/**
	 * Constructor with default arguments
	 */
	public PSMessage(){
		this(NO_APPLICATION_ID, new byte[0], PSMESSAGE_TYPE_COMMAND_UNDEFINED);
	}
	
	/**
	 * Constructor with an explicit message ID
	 * @param messageID
	 * @param applicationID
	 * @param messageData
	 * @param typeCode
	 */
	public PSMessage(int messageID, int applicationID, byte[] messageData, byte typeCode){
		messageId = messageID;
		applicationId = applicationID;
		data = messageData;
		this.typeCode = typeCode;
		// Records construction time, which for messages built by the factory is the moment they
		// were parsed.
		this.timestamp = Calendar.getInstance().getTime();
		response = null;
		// Stays unknown unless a subclass reads a version from its body.
		protocolVersion = PROTOCOL_VERSION_UNKNOWN;
	}
	
	/**
	 * Constructor that assigns the next message ID
	 * @param applicationID
	 * @param messageData
	 * @param typeCode
	 */
	public PSMessage(int applicationID, byte[] messageData, byte typeCode){
		// Each call consumes one counter value, even if a subclass later overwrites messageId.
		this(getNextMessageId(), applicationID, messageData, typeCode);
	}
	
	
	private static int getNextMessageId() {
		int nextMid = -1;
		
		// Reading and incrementing under one lock means two threads never get the same ID; past
		// Integer.MAX_VALUE the counter wraps to negative values.
		synchronized (counterLock) {
			nextMid = messageIdCounter;
			++messageIdCounter;
		}
		
		return nextMid;
	}

	protected abstract byte[] getMessageDataBytes() throws MessageFormatException;
	
	/**
	 * This method composes the byte array (header followed by data) to be transmitted
	 * @return
	 */
	public byte[] toBytes(){
		// The header is built before the body, so a body that throws leaves no partial output.
		byte[] mHeader = createMessageHeader();
		byte[] dataBytes = getMessageDataBytes();
		
		// Sized exactly for header plus body, e.g. 3 + 10 = 13 bytes, so array() returns no
		// padding.
		ByteBuffer buffer = ByteBuffer.allocate(mHeader.length + dataBytes.length);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		
		buffer.put(mHeader);
		buffer.put(dataBytes);
		
		return buffer.array();
	}
	

	protected byte[] createMessageHeader(){
		final ByteBuffer buffer;
		// Only the low 16 bits are sent: messageId 0x12345 keeps 0x2345, written little-endian as
		// 45 23, then the type byte, giving 3 bytes.
		final short mID = (short) (messageId & 0x0000FFFF);
		final byte mType = (byte) (getTypeCode() & 0x000000FF);
		
		buffer = ByteBuffer.allocate(Short.BYTES + Byte.BYTES);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putShort(mID);
		buffer.put(mType);
		return buffer.array();
	}
	
	public byte getTypeCode() {
		return typeCode;
	}

	protected void setTypeCode(byte typeCode) {
		this.typeCode = typeCode;
	}

	public int getMessageId() {
		return messageId;
	}

	public Date getTimestamp() {
		return timestamp;
	}
	
	public String getTimestampStr() {
		// A new formatter is made on each call because SimpleDateFormat keeps mutable state and is
		// not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat(PSConstants.DATE_FORMAT,Locale.ENGLISH);
		
		return sdf.format(timestamp);
	}
	
	public String getDataString() {
		// Hex of the body as the subclass serializes it, which can differ from the raw data that
		// getApplicationDataString hexes.
		return DatatypeConverter.printHexBinary(getMessageDataBytes());
	}
	
	public long getApplicationId(){
		return applicationId;
	}
	
	public byte[] getApplicationData(){
		return data;
	}
	
	public int getApplicationDataSize(){
		return data.length;
	}
	
	public String getApplicationDataString() {
		return DatatypeConverter.printHexBinary(getApplicationData());
	}
	
	/**
	 * Synchronized so that a response set by one thread is seen by another thread reading it.
	 */
	public synchronized PSMessageResponse getMessageResponse() {
		return response;
	}

	public synchronized void setResponse(PSMessageResponse response) {
		this.response = response;
	}
	
	public int getProtocolVersion() {
		return protocolVersion;
	}
}
