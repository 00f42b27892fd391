/*
 * JavaFX entry point for the list-only RSSI demo. Its setup hook loads the list-only layout, makes
 * a ListOnlyRSSI controller from the device and message controllers and binds that controller to
 * the loader.
 */
package bratatix.wp.demo;

import javafx.fxml.FXMLLoader;
import javafx.stage.Stage;

import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.demo.controller.ListOnlyRSSI;
import bratatix.wp.view.BaseApplication;

public class ListOnlyRssiDemo extends BaseApplication {

	public static void main(String[] args) {
		launch(args);
	}


	@Override
	protected void doSetUpMainController(Stage stage, DevicesController dc,  MessageController mc) {
		
		this.mainLoader = new FXMLLoader(getClass().getResource("/main/resources/bratatix/wp/admin/ListOnlyDemoViewController.fxml"));
	    this.mainController = new ListOnlyRSSI(dc, mc); 
	    this.mainLoader.setController(this.mainController);  
		// onShow is called once the loader and controller have been linked.
		this.mainController.onShow();
	}

}
