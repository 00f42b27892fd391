/*
 * Builds and parses the framed payload used by capacity tests: two identifier bytes, a one-byte
 * sequence number, the data bytes, and a little-endian CRC-16 over everything before it.
 * createPayload produces such a frame filled with random data.
 * createUplinkCapacitySampleFromUplink reads one back from a received uplink into a sample holding
 * the sequence number, the data and whether the CRC matched. The remaining getters forward to the
 * uplink.
 */
package bratatix.wp.model.capacity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;

import bratatix.utils.CRC;
import bratatix.wp.model.messages.PSUplink;

public class UplinkCapacitySample {
	private static final int BYTES_FOR_APP_ID = 2;
	private static final int BYTES_FOR_SEQ_NUMBER = 1;
	private static final int BYTES_FOR_CRC = 2;
	/**
	 * Five bytes in all, so a total payload of 10 bytes leaves 5 bytes of data.
	 */
	public static final int NON_PAYLOAD_BYTES = BYTES_FOR_APP_ID + BYTES_FOR_SEQ_NUMBER + BYTES_FOR_CRC;
	
	public static final int MAX_DATA_SIZE = 65535;
	private static final int MIN_DATA_SIZE = 0;
	
	public static final int MAX_SEQ_NUMBER = 256;
	public static final int MIN_SEQ_NUMBER = 0;
	
	private static final byte APP_ID = 0x14;
	private static final byte SUB_APP_ID = 0x00;
	
	private PSUplink uplink;
	private int seqNumber;
	private byte [] data;
	private boolean isValid;

	public UplinkCapacitySample(PSUplink uplink, int seqNumber, byte [] data, boolean isValid) {
		super();
		this.uplink = uplink;
		this.seqNumber = seqNumber;
		this.data = data;
		this.isValid = isValid;
	}
	
	/**
	 * Returns null when the first two bytes are not APP_ID and SUB_APP_ID. It also returns null
	 * when the data is too short to hold a frame, because the resulting exception is caught.
	 */
	public static UplinkCapacitySample createUplinkCapacitySampleFromUplink(PSUplink uplink) {
		UplinkCapacitySample ulCapacitySample = null;

		byte [] ulData = uplink.getApplicationData();
		try {
			ByteBuffer buff = ByteBuffer.wrap(ulData).order(ByteOrder.LITTLE_ENDIAN);
			
			byte appId = buff.get();
			byte subAppId = buff.get();
			if (appId == APP_ID && subAppId == SUB_APP_ID) {
				int dataSize = ulData.length - NON_PAYLOAD_BYTES;
				// Masked to read the byte as unsigned, giving 0 to 255.
				int seqNumber = buff.get() & 0xFF;
				boolean validPayload = false;
				byte [] data = new byte[dataSize];
				buff.get(data);
				short crc = buff.getShort();
				// The CRC is recomputed over all bytes except the last two; a mismatch still
				// yields a sample, marked invalid.
				short dataCRC = CRC.crc16(Arrays.copyOf(ulData, ulData.length - BYTES_FOR_CRC));
				
				validPayload = dataCRC == crc;
				ulCapacitySample = new UplinkCapacitySample(uplink, seqNumber, data, validPayload);
			}		
		} catch(Exception e) {

		}

		return ulCapacitySample;
	}
	
	/**
	 * When isSizeTotal is true, dataSize is the whole frame size. createPayload(10, 3, true) makes
	 * 5 random data bytes and computes the CRC over the 8 bytes 0x14, 0x00, 0x03 plus that data.
	 * It then returns 10 bytes with the CRC appended low byte first.
	 */
	public static byte[] createPayload(int dataSize, int seqNumber, boolean isSizeTotal) {
		if (isSizeTotal) {
			dataSize -= NON_PAYLOAD_BYTES;
		}
		
		if (dataSize > MAX_DATA_SIZE || dataSize < MIN_DATA_SIZE || seqNumber >= MAX_SEQ_NUMBER || seqNumber < MIN_SEQ_NUMBER) {
			throw new IllegalArgumentException("invalid parameters");
		}
		
		byte [] data = new byte[dataSize];
		SecureRandom r = new SecureRandom();
		r.nextBytes(data);
		
		// Compute CRC
		ByteBuffer buffCRC = ByteBuffer.allocate(NON_PAYLOAD_BYTES + dataSize - BYTES_FOR_CRC).order(ByteOrder.LITTLE_ENDIAN);
		buffCRC.put(APP_ID);
		buffCRC.put(SUB_APP_ID);
		buffCRC.put((byte)seqNumber);
		buffCRC.put(data);
		short crc = CRC.crc16(buffCRC.array());
		
		// Create the definitive payload
		ByteBuffer buff = ByteBuffer.allocate(NON_PAYLOAD_BYTES + dataSize).order(ByteOrder.LITTLE_ENDIAN);
		buff.put(buffCRC.array());
		buff.putShort(crc);
		return buff.array();
	}
	
	public static byte [] createPayload(int dataSize, int seqNumber) {
		return createPayload(dataSize, seqNumber, true);
	}

	public static boolean isPayloadValid(byte [] payload) {
		return false;
	}

	
	public PSUplink getUplink() {
		return uplink;
	}

	public int getSeqNumber() {
		return seqNumber;
	}

	public byte[] getData() {
		return data;
	}

	public boolean isValid() {
		return isValid;
	}
	
	public String getDeviceName() {
		return uplink.getEndDevice().getName();
	}
	
	public String getApplicationDataString() {
		return uplink.getApplicationDataString();
	}
	
	public Integer getRssi() {
		return uplink.getRssi();
	}
	
	public String getEndpointStr() {
		return uplink.getEndpointStr();
	}
	
	public Date getTimestamp() {
		return uplink.getTimestamp();
	}
	
	public int getApplicationDataSize() {
		return uplink.getApplicationDataSize();
	}
}
