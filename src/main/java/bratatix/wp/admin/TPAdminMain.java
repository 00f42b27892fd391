/*
 * Launcher for the TP admin client. main installs a TPPSAuthAdmin into the UserManager singleton
 * before launching. doSetUpMainController pairs TPMainView.fxml with a TPMainViewController.
 */
package bratatix.wp.admin;

import javafx.fxml.FXMLLoader;
import javafx.stage.Stage;

import bratatix.wp.admin.psconnection.auth.TPPSAuthAdmin;
import bratatix.wp.admin.view.TPMainViewController;
import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.controller.UserManager;
import bratatix.wp.view.BaseApplication;

public class TPAdminMain extends BaseApplication {
		
		@Override
		 protected void doSetUpMainController(Stage stage,DevicesController devicesController, MessageController messageController) {
			mainLoader = new FXMLLoader(this.getClass().getResource("/main/resources/bratatix/wp/admin/TPMainView.fxml"));
			mainController = new TPMainViewController(stage, messageController, devicesController);
			mainLoader.setController(mainController);
			
		}
		
		/**
		 * Only the auth object is set here; unlike AdminMain, no FPGA register or SDR parameter
		 * factory is installed.
		 */
		protected static void setUpUserManager() {
			final UserManager usrManager = UserManager.getInstance();
			final TPPSAuthAdmin psAuthAdmin = new TPPSAuthAdmin();
			
			usrManager.setPsAuth(psAuthAdmin);
		}
		
		public static void main(String[] args) {
			setUpUserManager();
			launch(args);
		}

}
