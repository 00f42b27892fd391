/*
 * JavaFX entry point for the ADC and gyro demo. Its setup hook points an FXMLLoader at the
 * grid-pane layout, binds a new ADCGyroViewController to that loader and calls onShow on the
 * controller.
 */
package bratatix.wp.demo;

import javafx.fxml.FXMLLoader;
import javafx.stage.Stage;

import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.demo.controller.ADCGyroViewController;
import bratatix.wp.view.BaseApplication;

public class ADCGyroDemo extends BaseApplication {
	

	public static void main(String[] args) {
		launch(args);
	}


	@Override
	protected void doSetUpMainController(Stage stage, DevicesController dc,  MessageController mc) {
		
		this.mainLoader = new FXMLLoader(getClass().getResource("/main/resources/bratatix/wp/admin/gridPaneDemoViewController.fxml"));
	    this.mainController = new ADCGyroViewController(dc, mc); 
	    // The controller is given to the loader explicitly, so the layout file is not relied on to
	    // create one.
	    this.mainLoader.setController(this.mainController);  
		this.mainController.onShow();
	}

}
