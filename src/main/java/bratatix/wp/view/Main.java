/*
 * Serves as the JavaFX entry point: main launches the application, and the setup hook pairs
 * MainView.fxml with a MainViewController built from the stage and shared controllers.
 * setUpUserManager installs PSAuthAdmin authentication in the shared UserManager.
 */
package bratatix.wp.view;

import javafx.fxml.FXMLLoader;
import javafx.stage.Stage;

import bratatix.wp.admin.psconnection.auth.PSAuthAdmin;
import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.controller.UserManager;

public class Main extends BaseApplication
{

    @Override
    protected void doSetUpMainController(Stage primaryStage, DevicesController dc, MessageController mc)
    {
        mainLoader = new FXMLLoader(getClass().getResource("/main/resources/bratatix/wp/admin/MainView.fxml"));
        mainController = new MainViewController(primaryStage, mc, dc);
        // The controller is set on the loader before it loads the FXML, so the view uses this
        // constructed instance.
        mainLoader.setController(mainController);
    }

    public static void main(String[] args)
    {
        Main.launch(args);
    }

    protected static void setUpUserManager()
    {
        UserManager usrManager = UserManager.getInstance();
        usrManager.setPsAuth(new PSAuthAdmin());
    }
}
