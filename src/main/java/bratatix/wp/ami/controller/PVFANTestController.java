/*
 * Runs the same FAN tests as its parent, but gives it a different connection manager.
 */
package bratatix.wp.ami.controller;

import java.util.concurrent.LinkedBlockingQueue;

import javafx.stage.Stage;

import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.psconnection.PSConnectionManager;
import bratatix.wp.psconnection.WSConnectionManager;

public class PVFANTestController extends FANTestController {

	public PVFANTestController(DevicesController devicesController, MessageController messageController, Stage mainStage) {
		super(devicesController, messageController, mainStage);
	}

	@Override
	public PSConnectionManager getNewPSConnectionManager(String host, int port) {
		// Builds a WSConnectionManager with a new, empty queue on each call, in place of the
		// inherited one.
		return new WSConnectionManager(host, port, messageController, new LinkedBlockingQueue<>());
	}
}
