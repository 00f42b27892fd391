/*
 * Admin main view that overrides the connection factory: each call returns a new
 * WSConnectionManager for the given host and port, with its own empty LinkedBlockingQueue and the
 * inherited messageController.
 */
package bratatix.wp.admin.view;

import java.util.concurrent.LinkedBlockingQueue;

import javafx.stage.Stage;

import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.psconnection.PSConnectionManager;
import bratatix.wp.psconnection.WSConnectionManager;

public class AdminMainViewControllerWS extends AdminMainViewController {

	public AdminMainViewControllerWS(Stage primaryStage, MessageController mc, DevicesController dc) {
		super(primaryStage, mc, dc);
	}

	@Override
	public PSConnectionManager getNewPSConnectionManager(String host, int port) {
		return new WSConnectionManager(host, port, messageController, new LinkedBlockingQueue<>());
	}
}
