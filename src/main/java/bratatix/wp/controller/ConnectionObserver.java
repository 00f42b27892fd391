/*
 * Callbacks for connection failure with an error code, authentication outcome, and getBSInfo.
 */
package bratatix.wp.controller;

import bratatix.wp.psconnection.PSConnectionErrorCode;

public interface ConnectionObserver {
	void connectionFailed(PSConnectionErrorCode errorCode);
	void authenticationFinished(boolean withSuccess);
	boolean getBSInfo();
}
