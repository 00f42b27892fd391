/*
 * Variant launcher that keeps AdminMain's user-manager setup and the same MainView layout, but
 * binds the layout to AdminMainViewControllerWS instead of the standard admin controller.
 */
package bratatix.wp.admin;

import javafx.fxml.FXMLLoader;
import javafx.stage.Stage;

import bratatix.wp.admin.view.AdminMainViewControllerWS;
import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;

public class AdminMainWS extends AdminMain {

	@Override
	protected void doSetUpMainController(Stage stage, DevicesController devicesController, MessageController messageController) {
		mainLoader = new FXMLLoader(this.getClass().getResource("/main/resources/bratatix/wp/admin/MainView.fxml"));
		mainController = new AdminMainViewControllerWS(stage, messageController, devicesController);
		mainLoader.setController(mainController);
		
	}
	
	/**
	 * This static main hides AdminMain.main, so starting this class uses the WS controller
	 * override above.
	 */
	public static void main(String[] args) {
		AdminMain.setUpUserManager();
		launch(args);
	}

}
