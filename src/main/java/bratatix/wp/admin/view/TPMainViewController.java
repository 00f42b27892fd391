package bratatix.wp.admin.view;

import javafx.stage.Stage;

import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.view.MainViewController;

/**
 * Main view of TPAdminMain (TPMainView.fxml: no FPGA and SDR screens).
 */
public class TPMainViewController extends MainViewController {

	public TPMainViewController(Stage primaryStage, MessageController mc, DevicesController dc) {
		super(primaryStage, mc, dc);
	}
}
