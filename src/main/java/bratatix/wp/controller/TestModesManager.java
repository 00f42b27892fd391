/*
 * Keeps one shared list of test modes that is filled by request and reply. refreshTestModes sends
 * a GET for the test-modes string parameter and names this object as the delegate for the reply.
 * commandReceivedResponse then parses the returned text with a TestModeFactory, replaces the list
 * and tells every listener whether it worked. setMessageController must be called before
 * refreshTestModes, because the controller starts as null. All public methods lock on the single
 * instance.
 */
package bratatix.wp.controller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import bratatix.wp.model.messages.pscommands.PSCommand;
import bratatix.wp.model.messages.pscommands.PSCommandDelegate;
import bratatix.wp.model.messages.pscommands.PSCommandStringParameter;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponseStringParameter;
import bratatix.wp.model.testmode.TestModeFactory;
import bratatix.wp.model.testmode.TestModesListener;
import bratatix.wp.model.testmode.UUTestMode;

public final class  TestModesManager implements PSCommandDelegate {
	
	private List<UUTestMode> testModes = new ArrayList<UUTestMode>();
	private List<TestModesListener> listeners = new LinkedList<TestModesListener>();
	private MessageController messageController = null;
	
	/**
	 * The nested holder class is initialised on the first getInstance call, and the JVM's class
	 * initialisation creates exactly one instance without any explicit locking.
	 */
	private static class Holder {
        static final TestModesManager INSTANCE = new TestModesManager(); 
	}
	 public static TestModesManager getInstance() { 
		 return Holder.INSTANCE; 
    }
	 
	 public synchronized List<UUTestMode> getTestModes() {
		 return new ArrayList<UUTestMode>(testModes); // Return a copy, the list is shared and may be replaced from other threads.
	 }
	 
	 /**
	  * This runs under the manager's lock, so listener callbacks run while the lock is held.
	  */
	 private synchronized void notifyListeners(boolean success) {
		 for (TestModesListener listener : listeners) {
			 if (success)
				 listener.updateTestModes();
			 else
				 listener.updateTestModesFailed();
		 }
	 }
	 
	 public synchronized void addListener(TestModesListener listener) {
		 listeners.add(listener);
	 }
	 
	 public synchronized void removeListener(TestModesListener listener) {
		 listeners.remove(listener);
	 }
	 
	 public synchronized void refreshTestModes() {
		messageController.sendMessage(new PSCommandStringParameter(this, PSCommandStringParameter.PARAMETER_TEST_MODES, null, (byte) PSCommandStringParameter.PARAMETER_GET));
	 }
	  
	 @Override
	 public synchronized void commandReceivedResponse(PSCommand command) {
		// If the reply failed, is another command type, names another parameter or carries another
		// response type, listeners are told the update failed.
		boolean success = false;
		if (command.getResponse().isSuccess() && command instanceof PSCommandStringParameter) {
			PSCommandStringParameter strCmd = (PSCommandStringParameter) command;
			if ((strCmd.getParameter().compareTo(PSCommandStringParameter.PARAMETER_TEST_MODES) == 0) && (strCmd.getResponse() instanceof PSCommandResponseStringParameter)) {
				String respContent = ((PSCommandResponseStringParameter) strCmd.getResponse()).getContent();
				TestModeFactory factory = new TestModeFactory();
				// The whole list is swapped for the parsed result, not merged into it.
				testModes = factory.loadTestModes(respContent);
				success = true;
			}
		}		
		notifyListeners(success);
	 }
	 
	 public synchronized void setMessageController(MessageController mc) {
		messageController = mc;
	 }
	 
	 private TestModesManager() {
	 };
}
