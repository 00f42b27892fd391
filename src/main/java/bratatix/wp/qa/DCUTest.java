package bratatix.wp.qa;

import javafx.fxml.FXMLLoader;
import javafx.stage.Stage;

import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.qa.view.BSTestViewController;
import bratatix.wp.view.BaseApplication;

/**
 * QA application for testing DCUs.
 */
public class DCUTest extends BaseApplication {
    /**
     * Called before the main view is loaded.
     * Sets up the loader and controller for the DCU test view.
     */
    @Override
    protected void doSetUpMainController(Stage stage, DevicesController dc, MessageController mc) {
        // The loader and controller are set here because this runs before the main view is loaded.
        // setController binds this controller instance to the FXML.
        mainLoader = new FXMLLoader(getClass().getResource("/main/resources/bratatix/wp/admin/DCUTestMainView.fxml"));
        mainController = new BSTestViewController(mc, dc, stage);
        mainLoader.setController(mainController);
        mainController.onShow();
    }

    public static void main(String[] args) {
        launch(args);
    }

}
