package bratatix.wp.model.testmode;

/**
 *	Objects that represents a Test Mode
 */
public final class UUTestMode {

	private String name;
	private String category;
	private int runMode;
	private int subMode;

	/**
	 * TestMode Instance Constructor
	 *
	 * @param name - Test mode name
	 * @param category - Category
	 * @param runMode - Run mode value
	 * @param subMode - Submode value
	 */
	public UUTestMode(String name, String category, int runMode, int subMode) {
		this.name = name;
		this.category = category;
		this.runMode = runMode;
		this.subMode = subMode;
	}

	/**
	 * Method to get name
	 */
	public synchronized String getName() {
		// Accessors are synchronized on the instance, so a value set on one thread is visible to
		// readers on another.
		return name;
	}

	/**
	 * Method to set name
	 * @param name
	 */
	public synchronized void setName(String name) {
		this.name = name;
	}

	/**
	 * Method to get category
	 */
	public synchronized String getCategory() {
		return category;
	}

	/**
	 * Method to set category
	 * @param category
	 */
	public synchronized void setCategory(String category) {
		this.category = category;
	}

	/**
	 * Method to get runMode
	 */
	public synchronized int getRunMode() {
		return runMode;
	}

	/**
	 * Method to set runMode
	 * @param runMode
	 */
	public synchronized void setRunMode(int runMode) {
		this.runMode = runMode;
	}

	/**
	 * Method to get subMode
	 */
	public synchronized int getSubMode() {
		return subMode;
	}

	/**
	 * Method to set subMode
	 * @param subMode
	 */
	public synchronized void setSubMode(int subMode) {
		this.subMode = subMode;
	}
	
	@Override
	public String toString() {
		// Display text is the category, then the name, e.g. "A B". An empty category leaves a
		// leading space.
		return category + " " + name;
	}

}
