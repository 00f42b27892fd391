/*
 * Callback through which each parsed incoming message is delivered.
 */
package bratatix.wp.controller;

import bratatix.wp.model.messages.PSMessage;

public interface MessageReceiver {
	
	public void receiveMessage(PSMessage message);
}
