/*
 * Holds one configurable numeric parameter. It has an inclusive [min, max] range, a nullable
 * current value and display metadata. setValue stores a value only after validateValue checks the
 * range, and getValueInBytes encodes the current value as four little-endian bytes. The
 * validation, setter, byte encoding and min/max getters are synchronized on the instance; the
 * other getters are not.
 */
package bratatix.wp.model.bsparameters;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BSParameter {
	public static final String CATEGORY_BS = "BS";
	public static final String CATEGORY_UT = "UT";
	
	/**
	 * Null means no value has been set; getValueString then shows "-" and getValueInBytes returns
	 * null.
	 */
	private Long value;
	private Long defaultValue;
	private long min;
	private long max;
	private String name;
	private String category;
	private String uiName;
	private String description;
	private int index;
	
	public BSParameter(Long value, Long defaultValue, long min, long max, String name, String category, String uiName, String description, int index) {
		super();
		this.value = value;
		this.defaultValue = defaultValue;
		this.min = min;
		this.max = max;
		this.name = name;
		this.uiName = uiName;
		this.description = description;
		this.index = index;
		this.category = category;
	}
	
	/**
	 * Copies another parameter: the value is boxed anew when present and stays null otherwise, and
	 * the string fields are duplicated.
	 */
	public BSParameter(BSParameter param) {
		value = param.getValue() != null ? new Long(param.getValue()) : null;
		defaultValue = param.getDefaultValue();
		min = param.getMin();
		max = param.getMax();
		name = new String(param.getName());
		uiName = new String(param.getUiName());
		description = new String(param.getDescription());
		index = param.getIndex();
		category = new String(param.getCategory());
	}
	
	/**
	 * Parses the text as a long and checks it against the inclusive bounds; text that does not
	 * parse, such as "abc" or "1.5", yields false.
	 */
	public synchronized boolean validateValue(String val) {
		boolean valid = true;
		try {
			long longVal = Long.parseLong(val);
			if (longVal > max || longVal < min) {
				valid = false;
			}
		}catch(Exception e) {
			valid = false;
		}
		return valid;
	}
	
	public synchronized boolean validateValue(Long longVal) {
		boolean valid = true;
		if (longVal > max || longVal < min) {
			valid = false;
		}
		return valid;
	}
	
	/**
	 * A null value is stored without a range check, which clears the parameter. With min 0 and max
	 * 100, setValue(150) returns false and leaves the old value in place.
	 */
	public synchronized boolean setValue(Long value) {
		boolean valid = true;
		if (value != null) {
			valid = validateValue(value);
		}

		if (valid) {		
			this.value = value;
		}
		return valid;
	}
	
	public synchronized byte[] getValueInBytes() {
		if (value != null) {
			// Only the low 32 bits of the value are written, so 258 becomes the bytes 02 01 00 00.
			return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value.intValue()).array();
		}
		return null;
	}
	
	public String getMinStr() {
		return Long.toString(min);
	}
	
	public String getMaxStr() {
		return Long.toString(max);
	}

	public Long getValue() {
		return value;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getUiName() {
		return uiName;
	}

	public int getIndex() {
		return index;
	}
	
	public Long getDefaultValue() {
		return defaultValue;
	}
	
	public String getValueString() {
		if (value != null) {
			return value.toString();
		}
		
		return "-";
	}
	
	public synchronized long getMin() {
		return min;
	}
	
	public synchronized long getMax() {
		return max;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
}
