package bratatix.wp.model.sdr;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * SDR parameter that represents a unsigned 8-bit integer (uint8).
 *
 */
public class SDRParameterUint8 extends SDRParameterInt {

	public static final String SDR_PARAM_VALUE_TYPE = "uint8";
	public static final int UINT8_MIN_VAL = 0;
	public static final int UINT8_MAX_VAL = 255;

	/**
	 * Constructor
	 * 
	 * @param id - SDR parameter ID
	 * @param name - Parameter name
	 * @param description - Parameter description
	 * @param category - Parameter category
	 * @param value - Current value
	 * @param defaultValue - Default value
	 * @param max - Max value
	 * @param min - Min value
	 * @param step - Step value
	 * 
	 * @throws IllegalArgumentException - if value, defaultValue, max or min is outside 0..255
	 */
	public SDRParameterUint8(int id, String name, String description, String category, int value, int defaultValue, int max, int min, int step) {
		// Java requires the super call first, so the fields are set before the range check. A
		// failed check still throws, and no instance is returned.
		super(id, name, description, category, value, defaultValue, max, min, step);
		// Bounds within 0..255 keep every value accepted by the inherited validateValue within one
		// byte.
		if(value > UINT8_MAX_VAL || defaultValue > UINT8_MAX_VAL || max > UINT8_MAX_VAL || min > UINT8_MAX_VAL || 
				value < UINT8_MIN_VAL || defaultValue < UINT8_MIN_VAL || max < UINT8_MIN_VAL || min < UINT8_MIN_VAL) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Constructor
	 * 
	 * @param id - SDR parameter ID
	 * @param name - Parameter name
	 * @param description - Parameter description
	 * @param category - Parameter category
	 * @param defaultValue - Current and default value
	 */
	public SDRParameterUint8(int id, String name, String description, String category, int defaultValue) {
		this(id, name, description, category, defaultValue, defaultValue, UINT8_MAX_VAL, UINT8_MIN_VAL, 0);
	}

	/* (non-Javadoc)
	 * @see bratatix.wp.model.sdr.SDRParameterInt#getValueInBytes()
	 */
	@Override
	public synchronized byte[] getValueInBytes() {
		// This is a single byte, so byte order has no effect. 200 is sent as 0xC8, which Java
		// shows as -56.
		return ByteBuffer.allocate(1).order(ByteOrder.LITTLE_ENDIAN).put((byte) (0xFF & value)).array();
	}

	/* (non-Javadoc)
	 * @see bratatix.wp.model.sdr.SDRParameterInt#getDataTypeCode()
	 */
	@Override
	public byte getDataTypeCode() {
		// This differs from SDRParameterInt's 0x01, and the value here is one byte instead of
		// four.
		return 0x00;
	}	
	
}
