package bratatix.wp.model.sdr;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * SDR parameter that represents a signed 32-bit integer (int).
 *
 */
public class SDRParameterInt extends SDRParameter {

	public static final String SDR_PARAM_VALUE_TYPE = "int";

	protected int value;
	private int defaultValue;
	private int max;
	private int min;
	private int step;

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
	public SDRParameterInt(int id, String name, String description, String category, int value, int defaultValue, int max, int min, int step) {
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
	public SDRParameterInt(int id, String name, String description, String category, int defaultValue) {
		// Without explicit bounds the whole int range is allowed, and step 0 turns off the
		// multiple check.
		this(id, name, description, category, defaultValue, defaultValue, Integer.MAX_VALUE, Integer.MIN_VALUE, 0);
	}

	/* (non-Javadoc)
	 * @see bratatix.wp.model.sdr.SDRParameter#validateValue(java.lang.String)
	 */
	@Override
	public synchronized boolean validateValue(String val) {
		// Null, empty, non-numeric or out-of-int-range text makes parseInt throw, which the catch
		// turns into false.
		boolean valid = true;
		try {
			int intVal = Integer.parseInt(val);
			if(intVal > max || intVal < min) {
				valid = false;
			}
			// Step 0 skips the check and avoids division by zero. Multiples count from zero, not
			// from min: with min 1 and step 5, the values 5 and 10 pass but 1 fails. -10 also
			// passes, since -10 % 5 is 0.
			if(step > 0) {
				if(intVal % step != 0) {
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
		// Validation runs before assignment, so a rejected string leaves value unchanged. Both
		// methods are synchronized, so the check and the write happen together.
		boolean valid = validateValue(str);
		if(valid) {
			value = Integer.parseInt(str);
		}
		return valid;
	}

	/* (non-Javadoc)
	 * @see bratatix.wp.model.sdr.SDRParameter#getValueInBytes()
	 */
	@Override
	public synchronized byte[] getValueInBytes() {

		// Four bytes, least significant first: 258 becomes 02 01 00 00.
		return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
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
		return Integer.toString(min);
	}

	/* (non-Javadoc)
	 * @see bratatix.wp.model.sdr.SDRParameter#getMaxStr()
	 */
	@Override
	public String getMaxStr() {
		return Integer.toString(max);
	}

	/* (non-Javadoc)
	 * @see bratatix.wp.model.sdr.SDRParameter#getStepStr()
	 */
	@Override
	public String getStepStr() {
		return Integer.toString(step);
	}

	/* (non-Javadoc)
	 * @see bratatix.wp.model.sdr.SDRParameter#getValueStr()
	 */
	@Override
	public String getValueStr() {
		return Integer.toString(value);
	}

	/* (non-Javadoc)
	 * @see bratatix.wp.model.sdr.SDRParameter#getDefaultStr()
	 */
	@Override
	public String getDefaultStr() {
		return Integer.toString(defaultValue);
	}

}
