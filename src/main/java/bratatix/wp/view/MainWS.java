/*
 * Entry point for this variant: it loads MainView.fxml and attaches a MainViewControllerWS, so the
 * FXML's fields and handlers bind to that controller.
 */
package bratatix.wp.view;

import javafx.fxml.FXMLLoader;
import javafx.stage.Stage;

import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;

public class MainWS extends BaseApplication{

    @Override
	protected void doSetUpMainController(Stage primaryStage, DevicesController dc, MessageController mc) {
    	this.mainLoader = new FXMLLoader(getClass().getResource("/main/resources/bratatix/wp/admin/MainView.fxml"));

		this.mainController = new MainViewControllerWS(primaryStage, mc, dc);
		// The controller is attached in code so that it can take constructor arguments. FXMLLoader
		// requires it to be set before load is called.
		this.mainLoader.setController(this.mainController);
	}

	public static void main(String[] args) {
        launch(args);
    }

}
