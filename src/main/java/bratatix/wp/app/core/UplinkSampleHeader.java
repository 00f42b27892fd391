package bratatix.wp.app.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

import bratatix.wp.model.messages.PSUplink;

/**
 * This class takes a PSUplink and extracts the application headers
 */
public class UplinkSampleHeader {
	/**
	 * Minimum number of bytes that each sample has (2 bytes Application Type + 4 bytes for timestamp)
	 */
	public static final short BYTES_FOR_SAMPLE_HEADER = 6;


	/**
	 * Byte 1 of the header
	 */
	private byte applicationType;
	/**
	 * Byte 2 of the header
	 */
	private byte applicationSubType;

	/**
	 * This field represents the capture time in seconds since epoch
	 */
	protected Date timestamp = null;

	/**
	 * Constructor that extracts the headers from the application data of a PSUplink
	 */
	public UplinkSampleHeader(PSUplink uplink) {
		byte[] data = uplink.getApplicationData();

		// Null data or fewer than six bytes makes the constructor throw IllegalArgumentException,
		// so no partly filled header is ever returned.
		try {
			// Bytes 2 to 5 are little-endian: 10 00 00 00 gives 16 s, stored as 16000 ms. The int
			// is widened to long before the multiply, so this cannot overflow. A top bit of 1
			// reads as negative, which is a date before the epoch.
			ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);

			// Extract the first two bytes that define the type and sub type of data
			this.applicationType = buffer.get();
			this.applicationSubType = buffer.get();

			// Extract the third + fourth + fifth+ sixth bytes that represent the seconds since epoch
			long intSampleTime = buffer.getInt();
			// Importantly the Base Station is sending the timestamp as seconds whereas Date constructor uses milliseconds
			this.timestamp = new Date(intSampleTime * 1000);

		} catch (Exception e) {
			throw new IllegalArgumentException("Invalid Sample");
		}
	}

	public synchronized byte getApplicationType() {
		return applicationType;
	}

	public synchronized void setApplicationType(byte applicationType) {
		this.applicationType = applicationType;
	}

	public synchronized byte getApplicationSubType() {
		return applicationSubType;
	}

	public synchronized void setApplicationSubType(byte applicationSubType) {
		this.applicationSubType = applicationSubType;
	}

	public synchronized Date getTimestamp() {
		return timestamp;
	}

	public synchronized void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}
}
