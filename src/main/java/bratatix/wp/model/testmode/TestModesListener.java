package bratatix.wp.model.testmode;

/**
 * Listener notified when test modes are updated or the update fails
 */
public interface TestModesListener {
	/**
	 * Neither callback carries data, so the listener reads the updated test modes itself.
	 */
	public void updateTestModes();
	public void updateTestModesFailed();
}
