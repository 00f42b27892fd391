/*
 * Outgoing downlink to a target device, encoded little-endian as a 16-bit id, one endpoint byte,
 * the target bytes and the payload. Constructors without an id draw one from a counter shared by
 * all instances. A DownlinkAcknowledgement may be attached later; until then the status reads
 * "Pending", and a fragment NAK never replaces the stored acknowledgement.
 */
package bratatix.wp.model.messages;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import bratatix.wp.psconnection.PSConstants;

public class PSDownlink extends PSLink {
	/**
	 * Shared by every downlink and only changed under downlinkCounterLock, so concurrent
	 * constructors get distinct ids.
	 */
	private static int downlinkIdCounter = 0;
	private static Object downlinkCounterLock = new Object();

	private int bytesForTarget;
	private Boolean targetExists;

	private DownlinkAcknowledgement downlinkAcknowledgement = null;

	public PSDownlink(int applicationID, byte[] messageData, byte[] target, int endpoint) {
		super(applicationID, PSMESSAGE_TYPE_DOWNLINK, messageData, target, endpoint);
		// The expected target length starts at the UUID size; getMessageDataBytes enforces it.
		this.bytesForTarget = PSConstants.BYTES_FOR_UUID;
	}

	public PSDownlink(int applicationID, byte[] messageData, byte[] target) {
		super(applicationID, PSMESSAGE_TYPE_DOWNLINK, messageData, target);
		this.bytesForTarget = PSConstants.BYTES_FOR_UUID;
	}

	public PSDownlink(byte[] messageData, byte[] target, int endpoint) {
		this(getNextDownlinkId(), messageData, target, endpoint);
	}

	public PSDownlink(byte[] messageData, byte[] target) {
		this(getNextDownlinkId(), messageData, target);
	}

	@Override
	protected byte[] getMessageDataBytes() throws MessageFormatException {

		// A target whose length differs from bytesForTarget fails before any bytes are built.
		if (this.target.length != this.bytesForTarget) {
			throw new MessageFormatException();
		}

		// The id is truncated to 16 bits, so applicationId 65537 is sent as 1.
		short downlinkId = (short) (this.applicationId & 0xFFFF);
		byte endPoint = (byte) (this.endpoint & 0xFF);

		// 3 is the 2 id bytes plus 1 endpoint byte; a 16-byte target and a 10-byte payload give 29
		// bytes.
		ByteBuffer buffer = ByteBuffer.allocate(3 + this.target.length + this.data.length);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putShort(downlinkId);
		buffer.put(endPoint);
		buffer.put(this.target);
		buffer.put(this.data);

		return buffer.array();
	}

	private static int getNextDownlinkId() {
		int nextMid = -1;
		synchronized (downlinkCounterLock) {
			nextMid = PSDownlink.downlinkIdCounter;
			PSDownlink.downlinkIdCounter++;
		}
		return nextMid;
	}

	public synchronized int getBytesForTarget() {
		return this.bytesForTarget;
	}

	public synchronized void setBytesForTarget(int bytesForTarget) {
		this.bytesForTarget = bytesForTarget;
	}

	public synchronized Boolean getTargetExists() {
		return this.targetExists;
	}

	public void setTargetExists(Boolean targetExists) {
		this.targetExists = targetExists;
	}

	@Override
	public String toString() {
		return Long.toString(this.applicationId) + "\t" + Long.toString(this.applicationId) + "\t"
				+ this.getTargetString() + "\t" + this.getApplicationDataString() + "\t" + this.getApplicationDataSize()
				+ "\t" + this.getEndpointStr() + "\t" + this.getAckStatusString();
	}

	public synchronized DownlinkAcknowledgement getDownlinkAcknowledgement() {
		return this.downlinkAcknowledgement;
	}

	public synchronized void setDownlinkAcknowledgement(DownlinkAcknowledgement dlAck) {
		// Status 0x40 is skipped, so a stored acknowledgement is only replaced by another status.
		if (dlAck.getStatus() != DownlinkAcknowledgement.UL_ACK_STS_FRAGMENT_NACK) {
			this.downlinkAcknowledgement = dlAck;
		}
	}

	public synchronized Integer getAckStatus() {
		if (this.downlinkAcknowledgement == null) {
			return null;
		} else {
			return this.downlinkAcknowledgement.getStatus();
		}
	}

	public synchronized String getAckStatusString() {
		String nameStr = "";

		if (this.downlinkAcknowledgement == null) {
			nameStr = "Pending";
		} else {
			String statusStr = Integer.toHexString(this.downlinkAcknowledgement.getStatus());
			// Pads to an even number of hex digits: status 0 gives "0x00", 0x81 gives "0x81" and
			// 0x100 gives "0x0100".
			statusStr = "0x" + (statusStr.length() % 2 == 0 ? statusStr : ("0" + statusStr));
			nameStr = statusStr;
		}
		return nameStr;
	}
}
