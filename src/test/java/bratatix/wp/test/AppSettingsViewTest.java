/*
 * Loads the settings layout with its controller and checks three settings: the view refresh
 * period, monitoring of inactive devices, and base-station names read from a CSV file. Fields are
 * reached through the loader's namespace, keyed by fx:id, so no scene or lookup is needed. The
 * refresh period is static and monitoring lives in the devices controller, so `tearDown` resets
 * both.
 */
package bratatix.wp.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javafx.css.PseudoClass;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import bratatix.wp.controller.BaseStationNameManager;
import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.view.AppSettingsViewController;
import bratatix.wp.view.RefreshableViewController;

public class AppSettingsViewTest {

	private static final PseudoClass ERROR = PseudoClass.getPseudoClass("error");

	@Rule
	public JavaFXThreadingRule javafxRule = new JavaFXThreadingRule();

	private DevicesController dc;
	private AppSettingsViewController controller;
	private Map<String, Object> fields;

	@Before
	public void setUp() throws Exception {
		dc = new DevicesController();
		// The two null arguments are taken as acceptable by the controller for these settings, and
		// status messages are dropped.
		controller = new AppSettingsViewController(null, null, dc, new MessageController(dc), status -> { });
		FXMLLoader loader = new FXMLLoader(getClass().getResource("/main/resources/bratatix/wp/admin/SettingsView.fxml"));
		loader.setController(controller);
		loader.load();
		// The namespace maps each fx:id in the layout to its node, filled by `load`.
		fields = loader.getNamespace();
	}

	@After
	public void tearDown() {
		dc.setEnableInactiveDevicesMonitoring(false);
		// The refresh period is static, so it is reset to its default to keep later tests
		// unaffected.
		RefreshableViewController.setRefreshFrequency(RefreshableViewController.DEFAULT_REFRESH_FREQUENCY);
	}

	@Test
	public void refreshPeriodIsAppliedAndInvalidOneMarked() {
		TextField period = (TextField) fields.get("textFieldRefreshFrequency");
		period.setText("500");
		controller.btnApplyRefreshPressed();
		assertEquals(500, RefreshableViewController.getRefreshFrequency());
		assertFalse(period.getPseudoClassStates().contains(ERROR));

		period.setText("fast");
		controller.btnApplyRefreshPressed();
		assertTrue(period.getPseudoClassStates().contains(ERROR));
		// A rejected entry leaves the earlier 500 in force.
		assertEquals(500, RefreshableViewController.getRefreshFrequency());
	}

	@Test
	public void inactiveDevicesMonitoringStartsWithTheTypedTimes() {
		((CheckBox) fields.get("checkBoxInactiveMonitoring")).setSelected(true);
		((TextField) fields.get("textFieldPingTimeout")).setText("7000");
		// With the box ticked, applying starts monitoring with the ping timeout typed above.
		controller.btnApplyInactiveDevicesPressed();
		assertTrue(dc.isInactiveDevicesMonitoringEnabled());
		assertEquals(Long.valueOf(7000), dc.getInactiveDevicesPingTimeout());

		TextField checkPeriod = (TextField) fields.get("textFieldCheckPeriod");
		// An empty check period must be marked rather than taken as zero.
		checkPeriod.setText("");
		controller.btnApplyInactiveDevicesPressed();
		assertTrue(checkPeriod.getPseudoClassStates().contains(ERROR));
	}

	@Test
	public void baseStationNamesAreReadFromCsv() throws Exception {
		File csv = File.createTempFile("bs_names", ".csv");
		csv.deleteOnExit();
		// A header line, then one UUID and name pair.
		Files.writeString(csv.toPath(), "uuid,name\n0A1B2C3D4E5F,Lab base station\n");
		// The name manager is a singleton, so the loaded name is shared with any later caller.
		BaseStationNameManager.getInstance().loadNamesFromPath(csv.getPath());
		assertEquals("Lab base station", BaseStationNameManager.getInstance().getNameForUUID("0A1B2C3D4E5F"));
	}
}
