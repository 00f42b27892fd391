package bratatix.wp.model.sdr;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * SDR parameter that represents a unsigned 32-bit integer (uint32).
 *
 */
public class SDRParameterUInt32 extends SDRParameter {

	public static final String SDR_PARAM_VALUE_TYPE = "uint_32";
	public static final long UINT32_MIN_VAL = 0;
	/**
	 * This is 2^32 - 1, which exceeds Integer.MAX_VALUE, so the value fields are long.
	 */
	public static final long UINT32_MAX_VAL = 4294967295L;
	
	protected long value;
	private long defaultValue;
	private long max;
	private long min;
	private long step;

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
	 */
	public SDRParameterUInt32(int id, String name, String description, String category, long value, long defaultValue, long max, long min, long step) {
		super(id, name, description, category);
		this.value = value;
		this.defaultValue = defaultValue;
		this.max = max;
		this.min = min;
		this.step = step;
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
	public SDRParameterUInt32(int id, String name, String description, String category, long defaultValue) {
		// The default bounds are the full uint32 range, with no step constraint.
		this(id, name, description, category, defaultValue, defaultValue, UINT32_MAX_VAL,UINT32_MIN_VAL, 0);
	}

	/* (non-Javadoc)
	 * @see bratatix.wp.model.sdr.SDRParameter#validateValue(java.lang.String)
	 */
	@Override
	public synchronized boolean validateValue(String val) {
		boolean valid = true;
		try {
			// Anything outside min..max is rejected. Text that Long.parseLong cannot parse throws,
			// and the catch returns false.
			long longVal = Long.parseLong(val);
			if(longVal > max || longVal < min) {
				valid = false;
			}
			// Step 0 disables the multiple check. Multiples count from zero, not from min.
			if(step > 0) {
				if(longVal % step != 0) {
					valid = false;
				}
			}
		} catch(Exception e) {
			valid = false;
		}
		return valid;
	}

	/**
	 * Set the value after validate it.
	 * 
	 * @param str - Value to set
	 * 
	 * @return true if valid, false otherwise.
	 */
	@Override
	public synchronized boolean setValueFromString(String str) {
		// A rejected string leaves value unchanged.
		boolean valid = validateValue(str);
		if(valid) {
			value = Long.parseLong(str);
		}
		return valid;
	}

	/* (non-Javadoc)
	 * @see bratatix.wp.model.sdr.SDRParameter#getValueInBytes()
	 */
	@Override
	public synchronized byte[] getValueInBytes() {
		// The int cast keeps the low 32 bits, which are the unsigned bit pattern. 4294967295
		// becomes FF FF FF FF and 256 becomes 00 01 00 00, least significant byte first.
		return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((int) value).array();
	}

	/* (non-Javadoc)
	 * @see bratatix.wp.model.sdr.SDRParameter#getDataTypeCode()
	 */
	@Override
	public byte getDataTypeCode() {
		return 0x01;
	}	

	/* (non-Javadoc)
	 * @see bratatix.wp.model.sdr.SDRParameter#getMinStr()
	 */
	@Override
	public String getMinStr() {
		return Long.toString(min);
	}

	/* (non-Javadoc)
	 * @see bratatix.wp.model.sdr.SDRParameter#getMaxStr()
	 */
	@Override
	public String getMaxStr() {
		return Long.toString(max);
	}

	/* (non-Javadoc)
	 * @see bratatix.wp.model.sdr.SDRParameter#getStepStr()
	 */
	@Override
	public String getStepStr() {
		return Long.toString(step);
	}

	/* (non-Javadoc)
	 * @see bratatix.wp.model.sdr.SDRParameter#getValueStr()
	 */
	@Override
	public String getValueStr() {
		return Long.toString(value);
	}

	/* (non-Javadoc)
	 * @see bratatix.wp.model.sdr.SDRParameter#getDefaultStr()
	 */
	@Override
	public String getDefaultStr() {
		return Long.toString(defaultValue);
	}
	
}
