/*
 * Base for messages addressed to a device. It holds the target bytes, an endpoint code and an
 * optional resolved end device. getTargetName prefers the device's name and falls back to the
 * target as hex.
 */
package bratatix.wp.model.messages;

import bratatix.utils.DatatypeConverter;
import bratatix.wp.model.devices.UUEndDevice;

public abstract class PSLink extends PSMessage {
	protected byte[] target;
	protected UUEndDevice endDevice;

	protected int endpoint;

	public static final int ENDPOINT_UNACKNOWLEDGED = 0;
	public static final int ENDPOINT_ACKNOWLEDGED = 1;
	public static final int ENDPOINT_ACKNOWLEDGED_INTERRUPT = 2;

	public static final int ENDPOINT_FIRMWARE = 255;

	/**
	 * Defaults to an empty target and endpoint 0, the unacknowledged endpoint.
	 */
	public PSLink() {
		super();
		this.target = new byte[0];
		this.endpoint = 0;
		this.endDevice = null;
	}

	public PSLink(int applicationID, byte typeCode, byte[] messageData, byte[] target, int endpoint) {
		super(applicationID, messageData, typeCode);
		this.target = target;
		this.endpoint = endpoint;
		this.endDevice = null;
	}

	public PSLink(int applicationID, byte typeCode, byte[] messageData, byte[] target) {
		// Defaults the endpoint to ENDPOINT_UNACKNOWLEDGED.
		this(applicationID, typeCode, messageData, target, 0);
	}

	public String getTargetString() {
		return DatatypeConverter.printHexBinary(this.target);
	}

	public byte[] getTarget() {
		return this.target;
	}

	public int getEndpoint() {
		return this.endpoint;
	}

	/**
	 * Endpoint codes without a case below give an empty string.
	 */
	public String getEndpointStr() {
		String endpointStr = "";
		switch (this.endpoint) {
		case ENDPOINT_UNACKNOWLEDGED:
			endpointStr = "UNACKNOWLEDGED";
			break;
		case ENDPOINT_ACKNOWLEDGED:
			endpointStr = "ACKNOWLEDGED";
			break;
		case ENDPOINT_ACKNOWLEDGED_INTERRUPT:
			endpointStr = "ACK INTERRUPT";
			break;
		case ENDPOINT_FIRMWARE:
			endpointStr = "FIRMWARE";
			break;
		}
		return endpointStr;
	}

	public String getTargetName() {
		if (endDevice != null) {
			return endDevice.getName();
		} else {
			return getTargetString();
		}
	}

	public synchronized UUEndDevice getEndDevice() {
		return this.endDevice;
	}

	public synchronized void setEndDevice(UUEndDevice endDevice) {
		this.endDevice = endDevice;
	}
}
