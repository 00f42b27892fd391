/*
 * Declares one callback, update, which takes no arguments.
 */
package bratatix.wp.controller;

public interface MessagesObserver {

	public void update();
}
