package bratatix.wp.ami.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.simple.JSONObject;

import bratatix.utils.JsonUtils;

/**
 * Six-byte OBIS code, read as fields A to F in order from the buffer it was given.
 */
public class DLMSObis {
	public final static int DLMS_OBIS_SIZE = 6;

	private Byte medium;
	private Byte channel;
	private Byte quantity;
	private Byte measurementType;
	private Byte tariff;
	private Byte history;

	private ByteBuffer buf;

	public DLMSObis(ByteBuffer buffer) {
		loadFromBuffer(buffer);
	}

	public DLMSObis(JSONObject json) {
		// Obtain a raw byte[] from the JSON
		byte[] data = JsonUtils.getByteArr(json, AMIMessage.JSON_KEY_OBIS_CODE);
		// Create a littleEndian ByteBuffer from the byte[]
		ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);

		loadFromBuffer(buffer);
	}

	/**
	 * Reading stops at the first missing byte, and fields not yet read stay null. The caller's
	 * buffer position moves forward by up to six bytes.
	 */
	private void loadFromBuffer(ByteBuffer buffer) {
		buf = buffer;

		try {
			// The purpose of the try block is to have a partial result
			// in spite of an exception, without having to check the
			// current position of the buffer in each step.

			medium = buf.get(); // byte A
			channel = buf.get(); // byte B
			quantity = buf.get(); // byte C
			measurementType = buf.get(); // byte D
			tariff = buf.get(); // byte E
			history = buf.get(); // byte F

		} catch (Exception e) {
			// Ignore
			e.printStackTrace();
		}
	}

	/**
	 * <p>
	 * Obtain the byte array with the OBIS Code
	 * 
	 * @return a byte[] with the OBIS Code
	 */
	public byte[] getPayload() {
		// Returns the whole backing array, whatever the buffer position or limit.
		return buf.array();
	}

	public Byte getA() {
		return medium;
	}

	public Byte getB() {
		return channel;
	}

	public Byte getC() {
		return quantity;
	}

	public Byte getD() {
		return measurementType;
	}

	public Byte getE() {
		return tariff;
	}

	public Byte getF() {
		return history;
	}
}
