package bratatix.wp.admin.view;

import javafx.stage.Stage;

import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.view.MainViewController;

/**
 * Main view of the admin tool: the screens that the admin user may use are kept by MainViewController.
 */
public class AdminMainViewController extends MainViewController {

	public AdminMainViewController(Stage primaryStage, MessageController mc, DevicesController dc) {
		super(primaryStage, mc, dc);
	}
}
