/*
 * Holds one scheduled-transfer setting: a flag plus a window and interval that are zero while
 * released. setStatus is the only mutator and turns down invalid input without changing anything.
 */
package bratatix.wp.model.devices;

public class ScheduleTransferConfig {
	
	private byte flag = 0;
	private int interval = 0;
	private int window = 0;
	
	public static final int INTERVAL_NO_VALUE = 0;
	public static final int INTERVAL_MIN_VALUE = 2;
	public static final int INTERVAL_MAX_VALUE = 1024;
	
	public static final int WINDOW_NO_VALUE = 0;
	public static final int WINDOW_MIN_VALUE = 2;
	public static final int WINDOW_MAX_VALUE = 1024;
	
	public static final byte FLAG_ST_RELEASE = 0;
	public static final byte FLAG_ST_SET = 1;
	
	public static boolean validateWindow(int window) {
		return window >= WINDOW_MIN_VALUE && window <= WINDOW_MAX_VALUE;
	}
	
	public static boolean validateInterval(int interval) {
		return interval >= INTERVAL_MIN_VALUE && interval <= INTERVAL_MAX_VALUE;
	}
	
	/**
	 * The interval must be at least as long as the window.
	 */
	public static boolean validateIntervalVsWindow(int interval, int window) {
		return interval >= window;
	}
	
	/**
	 * Unknown flags return false and change nothing. Example: window 4 with interval 8 is stored;
	 * window 8 with interval 4, or interval 1, fails and the previous values and flag are kept.
	 */
	public synchronized boolean setStatus(byte flag, int window, int interval) {
		// a release or a valid "set" reports success
		boolean result = false;
		boolean valid = (flag == FLAG_ST_RELEASE || flag == FLAG_ST_SET);
		if (valid) {
			if (flag == FLAG_ST_RELEASE) {
				result = true;
				this.interval = INTERVAL_NO_VALUE;
				this.window = WINDOW_NO_VALUE;
			} else if (flag == FLAG_ST_SET) {
				result = valid & validateInterval(interval) & validateWindow(window)
						& validateIntervalVsWindow(interval, window);
				if (result) {
					this.interval = interval;
					this.window = window;
				}
			}
			if (result) {
				this.flag = flag;
			}
		}
		return result;
	}
	
	public synchronized byte getFlag() {
		return flag;
	}
	
	public synchronized int getWindow() {
		return window;
	}
	
	public synchronized int getInterval() {
		return interval;
	}
	

}
