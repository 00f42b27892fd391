/*
 * Starts the JavaFX window. It creates one DevicesController and MessageController pair, hands
 * them to the subclass to prepare mainLoader, then loads the scene from that loader and shows the
 * stage. On close it disconnects the main controller if one was set.
 */
package bratatix.wp.view;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;

import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.controller.PSMessageStorage;
import bratatix.wp.util.ApplicationLogger;

public abstract class BaseApplication extends Application {
	
	protected static final int STAGE_MIN_W = 1024;
	protected static final int STAGE_MIN_H = 650;
	
	protected ConnectionManagerViewController mainController;
	protected FXMLLoader mainLoader;	
	
	@Override
	public void start(Stage primaryStage) {
		try {
			DevicesController dc = new DevicesController();
			MessageController mc = new MessageController(dc);
			PSMessageStorage.getInstance().setDevicesController(dc);
			
			// The subclass must assign mainLoader here, since it is loaded right after; any
			// failure, a missing loader included, is only printed and no window appears.
			this.doSetUpMainController(primaryStage, dc, mc);
			Parent root = mainLoader.load();
			Scene scene = new Scene(root,STAGE_MIN_W,STAGE_MIN_H);
			primaryStage.getIcons().add(new Image(getClass().getResourceAsStream("/res/bratatix_icon_152.png")));
			primaryStage.setScene(scene);
			
			primaryStage.show();
			// The minimum size is applied after show; the scene was already created at the same
			// 1024 by 650.
			primaryStage.setMinWidth(STAGE_MIN_W);
			primaryStage.setMinHeight(STAGE_MIN_H);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	protected abstract void doSetUpMainController(Stage primaryStage, DevicesController devicesController, MessageController messageController);

	@Override
	public void stop() throws Exception {
		super.stop();
		ApplicationLogger.debug("Application is closing");
		if (this.mainController != null) {
			this.mainController.disconnect();
		}

	}


}
