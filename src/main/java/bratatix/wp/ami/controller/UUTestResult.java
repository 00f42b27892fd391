package bratatix.wp.ami.controller;

/**
 * Result of a test: written by the test's threads, read on the FX thread.
 */
public class UUTestResult {

	private boolean success;
	private String message;

	public UUTestResult(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public synchronized boolean isSuccess() {
		return success;
	}

	public synchronized void setSuccess(boolean success) {
		this.success = success;
	}

	public synchronized String getMessage() {
		return message;
	}

	public synchronized void setMessage(String message) {
		this.message = message;
	}
}
