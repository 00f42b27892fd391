/*
 * Launches the FAN test tool as a JavaFX application. Its setup hook pairs a loader for
 * FANTestMainView.fxml with a new FANTestController, built from the devices controller, the
 * message controller and the stage.
 */
package bratatix.wp.ami;

import javafx.fxml.FXMLLoader;
import javafx.stage.Stage;

import bratatix.wp.ami.controller.FANTestController;
import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.view.BaseApplication;

public class FANTest extends BaseApplication {

	public static void main(String[] args) {
		launch(args);
	}

	@Override
	protected void doSetUpMainController(Stage stage, DevicesController dc, MessageController mc) {
		this.mainLoader = new FXMLLoader(getClass().getResource("/main/resources/bratatix/wp/admin/FANTestMainView.fxml"));
		this.mainController = new FANTestController(dc, mc, stage);
		// FXMLLoader injects @FXML fields into a controller set this way only when load() runs.
		this.mainLoader.setController(this.mainController);
		this.mainController.onShow();
	}

}
