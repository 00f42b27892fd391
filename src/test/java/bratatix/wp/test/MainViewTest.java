package bratatix.wp.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;

import bratatix.wp.admin.psconnection.auth.PSAuthAdmin;
import bratatix.wp.admin.psconnection.auth.TPPSAuthAdmin;
import bratatix.wp.admin.view.AdminMainViewController;
import bratatix.wp.admin.view.TPMainViewController;
import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.controller.UserManager;
import bratatix.wp.psconnection.auth.PSAuth;
import bratatix.wp.psconnection.auth.PSAuthClient;
import bratatix.wp.view.ConnectionManagerViewController;
import bratatix.wp.view.MainViewController;

/**
 * The main layouts load with the controllers that the programs give them, and show the user's screens.
 */
public class MainViewTest {

	@Rule
	public JavaFXThreadingRule javafxRule = new JavaFXThreadingRule();

	@After
	public void restoreClient() {
		UserManager.getInstance().setPsAuth(new PSAuthClient());
	}

	private VBox menu;
	private Map<String, Object> namespace;

	private void load(String layout, PSAuth user, Class<? extends ConnectionManagerViewController> type) throws Exception {
		UserManager.getInstance().setPsAuth(user);
		DevicesController dc = new DevicesController();
		MessageController mc = new MessageController(dc);
		Stage stage = new Stage();
		FXMLLoader loader = new FXMLLoader(getClass().getResource("/main/resources/bratatix/wp/admin/" + layout));
		loader.setController(type.getConstructor(Stage.class, MessageController.class, DevicesController.class).newInstance(stage, mc, dc));
		loader.load();
		namespace = loader.getNamespace();
		menu = (VBox) namespace.get("buttonsMenu");
	}

	private boolean inMenu(String button) {
		return menu.getChildren().contains(namespace.get(button));
	}

	@Test
	public void clientMainViewHidesTheAdminScreens() throws Exception {
		load("MainView.fxml", new PSAuthClient(), MainViewController.class);
		assertFalse(inMenu("fpgaConfigButton"));
		assertFalse(inMenu("sdrConfigButton"));
		assertFalse(inMenu("buttonSIB"));
		assertFalse(inMenu("buttonAtCommand"));
		assertEquals("Disconnected", ((Label) namespace.get("labelConnectionStatus")).getText());
	}

	@Test
	public void adminMainViewShowsEveryScreen() throws Exception {
		load("MainView.fxml", new PSAuthAdmin(), AdminMainViewController.class);
		assertTrue(inMenu("fpgaConfigButton"));
		assertTrue(inMenu("sdrConfigButton"));
		assertTrue(inMenu("buttonSIB"));
		assertTrue(inMenu("buttonAtCommand"));
	}

	@Test
	public void tpMainViewHasNoFpgaOrSdr() throws Exception {
		load("TPMainView.fxml", new TPPSAuthAdmin(), TPMainViewController.class);
		assertFalse(inMenu("fpgaConfigButton"));
		assertFalse(inMenu("sdrConfigButton"));
		assertTrue(inMenu("buttonSIB"));
	}
}
