package bratatix.wp.model.sdr;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * SDR parameter that represents a signed IEEE 754 double precision floating-point number (binary64).
 *
 */
public class SDRparameterDouble extends SDRParameter {

	public static final String SDR_PARAM_VALUE_TYPE = "double";
	
	private double value;
	private double defaultValue;
	private double max;
	private double min;
	private double step;
	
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
	public SDRparameterDouble(int id, String name, String description, String category, double value, double defaultValue, double max, double min, double step) {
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
	public SDRparameterDouble(int id, String name, String description, String category, double defaultValue) {
		// -Double.MAX_VALUE is the most negative finite double. Double.MIN_VALUE is the smallest
		// positive double and would reject zero and all negatives.
		this(id, name, description, category, defaultValue, defaultValue, Double.MAX_VALUE, -Double.MAX_VALUE, 0);
	}
	
	/* (non-Javadoc)
	 * @see bratatix.wp.model.sdr.SDRParameter#validateValue(java.lang.String)
	 */
	@Override
	public boolean validateValue(String val) {
		boolean valid = true;
		try {
			// Text such as "1e3" or "Infinity" also parses. Infinities fall outside finite
			// min..max bounds and are rejected.
			double dVal = Double.parseDouble(val);
			if(dVal > max || dVal < min) {
				valid = false;
			}
			if(step > 0) {
				// BigDecimal.valueOf uses the shortest decimal text of each double, so 0.3 with
				// step 0.1 leaves remainder 0. The double % operator would give about
				// 0.09999999999999998 and reject it.
				if(BigDecimal.valueOf(dVal).remainder(BigDecimal.valueOf(step)).signum() != 0) {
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
	public boolean setValueFromString(String str) {
		boolean valid = validateValue(str);
		if(valid) {
			value = Double.parseDouble(str);
		}
		return valid;
	}
	
	/* (non-Javadoc)
	 * @see bratatix.wp.model.sdr.SDRParameter#getValueInBytes()
	 */
	@Override
	public byte[] getValueInBytes() {
		// Eight bytes of the IEEE 754 bit pattern, least significant byte first: 1.0 becomes 00 00
		// 00 00 00 00 F0 3F.
		return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(value).array();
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
		return Double.toString(min);
	}

	/* (non-Javadoc)
	 * @see bratatix.wp.model.sdr.SDRParameter#getMaxStr()
	 */
	@Override
	public String getMaxStr() {
		return Double.toString(max);
	}

	/* (non-Javadoc)
	 * @see bratatix.wp.model.sdr.SDRParameter#getStepStr()
	 */
	@Override
	public String getStepStr() {
		return Double.toString(step);
	}

	/* (non-Javadoc)
	 * @see bratatix.wp.model.sdr.SDRParameter#getValueStr()
	 */
	@Override
	public String getValueStr() {
		return Double.toString(value);
	}

	/* (non-Javadoc)
	 * @see bratatix.wp.model.sdr.SDRParameter#getDefaultStr()
	 */
	@Override
	public String getDefaultStr() {
		return Double.toString(defaultValue);
	}
}
