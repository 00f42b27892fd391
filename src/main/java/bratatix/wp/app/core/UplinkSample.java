package bratatix.wp.app.core;

import java.util.Date;

import bratatix.wp.model.messages.PSUplink;

/**
 * This class holds a PS Uplink together with its sample header.
 * It keeps a reference to the PS Uplink object so the UUEID can be retrieved.
 */
public class UplinkSample {
	/**
	 * Keeps a reference to the received Uplink
	 */
	protected PSUplink uplink;
	/**
	 * Holds the sample header without the payload
	 */
	private UplinkSampleHeader header;

	/**
	 * header must not be null, because the timestamp and type getters delegate to it. uplink may
	 * be null.
	 */
	public UplinkSample(PSUplink uplink, UplinkSampleHeader header) {
		this.uplink = uplink;
		this.header = header;
	}

	/**
	 *
	 * @return Date representing the Timestamp if set by the End Device, null if the sample was not timestamped
	 */
	public synchronized Date getTimestamp() {
		return header.getTimestamp();
	}

	/**
	 * Changes the shared header object, so anyone else holding that header sees the new value too.
	 */
	public synchronized void setTimestamp(Date timestamp) {
		header.setTimestamp(timestamp);
	}

	/**
	 *
	 * @return String designating the UU End Device that issued the uplink being parsed
	 */
	public synchronized String getEndDeviceUUEID() {
		// Without an uplink there is no device to name, so null is returned.
		if (uplink != null) {
			return uplink.getTargetString();
		} else {
			return null;
		}
	}

	public PSUplink getUplink() {
		return uplink;
	}

	public byte getApplicationType() {
		return header.getApplicationType();
	}

	public byte getApplicationSubType() {
		return header.getApplicationSubType();
	}
}
