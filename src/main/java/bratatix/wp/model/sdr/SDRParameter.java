package bratatix.wp.model.sdr;

/**
 * SDR parameter of the base station: its description and a typed value that is set from text.
 */
public abstract class SDRParameter {

	private int id;
	private String name;
	private String description;
	private String category;

	/**
	 * Constructor
	 * 
	 * @param id - SDR parameter ID
	 * @param name - Parameter name
	 * @param description - Parameter description
	 * @param category - Parameter category
	 */
	public SDRParameter(int id, String name, String description, String category) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.category = category;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getCategory() {
		return category;
	}

	/**
	 * Each subclass fixes the type of the value. getDataTypeCode names that type and
	 * getValueInBytes encodes the value; limits, step, current value and default are given as
	 * text.
	 */
	public abstract boolean validateValue(String val);

	public abstract boolean setValueFromString(String str);

	public abstract byte[] getValueInBytes();

	public abstract byte getDataTypeCode();

	public abstract String getMinStr();

	public abstract String getMaxStr();

	public abstract String getStepStr();

	public abstract String getValueStr();

	public abstract String getDefaultStr();
}
