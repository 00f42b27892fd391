/*
 * Starts the admin client. main first installs the admin-specific authentication, FPGA register
 * factory and SDR parameter factory into the shared UserManager singleton, and only then launches
 * the application. The doSetUpMainController override pairs the admin MainView.fxml layout with an
 * AdminMainViewController built from the stage and the two controllers passed in.
 */
package bratatix.wp.admin;

import javafx.fxml.FXMLLoader;
import javafx.stage.Stage;

import bratatix.wp.admin.model.fpga.AdminFPGARegisterFactory;
import bratatix.wp.admin.model.sdr.AdminSDRParameterFactory;
import bratatix.wp.admin.psconnection.auth.PSAuthAdmin;
import bratatix.wp.admin.view.AdminMainViewController;
import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.controller.UserManager;
import bratatix.wp.model.fpga.FPGARegisterFactory;
import bratatix.wp.model.sdr.SDRParameterFactory;
import bratatix.wp.view.BaseApplication;

public class AdminMain extends BaseApplication {

	@Override
	 protected void doSetUpMainController(Stage stage,DevicesController devicesController, MessageController messageController) {
		// FXMLLoader only uses a controller set with setController if it is set before the
		// loader's load runs, so this setup must happen before the layout is loaded.
		mainLoader = new FXMLLoader(this.getClass().getResource("/main/resources/bratatix/wp/admin/MainView.fxml"));
		mainController = new AdminMainViewController(stage, messageController, devicesController);
		mainLoader.setController(mainController);
		
	}
	
	/**
	 * Static so that main can run it before launch, which means the singleton already holds these
	 * objects when the application starts; AdminMainWS reuses it.
	 */
	protected static void setUpUserManager() {
		final UserManager usrManager = UserManager.getInstance();
		final PSAuthAdmin psAuthAdmin = new PSAuthAdmin();
		final FPGARegisterFactory fpgaRegisterFactory = new  AdminFPGARegisterFactory();
		final SDRParameterFactory sdrParameterFactory = new AdminSDRParameterFactory();
		
		usrManager.setPsAuth(psAuthAdmin);
		usrManager.setFpgaRegisterFactory(fpgaRegisterFactory);
		usrManager.setSdrParameterFactory(sdrParameterFactory);		
	}
	
	public static void main(String[] args) {
		// The order matters: the setup has to finish before launch is called.
		setUpUserManager();
		launch(args);
	}
}
