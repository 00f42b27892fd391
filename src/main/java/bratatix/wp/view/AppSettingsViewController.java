/*
 * Controls the settings screen. initialize fills the fields from the current refresh frequency and
 * the devices controller's inactive-device settings, using the InactiveDevicesManager defaults
 * when a value is unset. Each Apply button checks its fields first, then passes the values to the
 * base class or devicesController and reports through commandStatusReceiver. The two load buttons
 * read a CSV file chosen in a dialog owned by mainStage into the name managers.
 */
package bratatix.wp.view;

import java.io.File;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import bratatix.wp.controller.BaseStationNameManager;
import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.EndDeviceNameAndIdxManager;
import bratatix.wp.controller.InactiveDevicesManager;
import bratatix.wp.controller.MessageController;

/**
 * Settings of the application: refresh of the screens, monitoring of inactive end devices
 * and the names of base stations and end devices.
 */
public class AppSettingsViewController extends BaseViewController {

	/**
	 * This stage owns the file dialogs, and mainViewController is redrawn after base station names
	 * load.
	 */
	private Stage mainStage;
	private MainViewController mainViewController;

	@FXML
	private TextField textFieldRefreshFrequency;
	@FXML
	private CheckBox checkBoxRefreshEnabled;
	@FXML
	private CheckBox checkBoxInactiveMonitoring;
	@FXML
	private TextField textFieldInactivePeriod;
	@FXML
	private TextField textFieldPingTimeout;
	@FXML
	private TextField textFieldCheckPeriod;

	public AppSettingsViewController(Stage mainStage, MainViewController mainViewController, DevicesController devicesController,
			MessageController messageController, CommandStatusReceiver commandStatusReceiver) {
		super(devicesController, messageController, commandStatusReceiver);
		this.mainStage = mainStage;
		this.mainViewController = mainViewController;
	}

	@FXML
	public void initialize() {
		textFieldRefreshFrequency.setText(String.valueOf(getRefreshFrequency()));
		checkBoxInactiveMonitoring.setSelected(devicesController.isInactiveDevicesMonitoringEnabled());
		// A null value means the setting was never stored, so the matching default is shown
		// instead.
		Long inactivePeriod = devicesController.getInactiveDevicesInactivePeriod();
		Long pingTimeout = devicesController.getInactiveDevicesPingTimeout();
		Long checkPeriod = devicesController.getInactiveDevicesCheckPeriod();
		textFieldInactivePeriod.setText(String.valueOf(inactivePeriod != null ? inactivePeriod : InactiveDevicesManager.DEFAULT_INACTIVE_TIME));
		textFieldPingTimeout.setText(String.valueOf(pingTimeout != null ? pingTimeout : InactiveDevicesManager.DEFAULT_PING_TIMEOUT));
		textFieldCheckPeriod.setText(String.valueOf(checkPeriod != null ? checkPeriod : InactiveDevicesManager.DEFAULT_CHECK_PERIOD_MILLIS));
	}

	@FXML
	public void btnApplyRefreshPressed() {
		// A null result leaves the refresh settings unchanged.
		Integer frequency = validateAndGetIntegerTextFieldMinMax(textFieldRefreshFrequency, 1, Integer.MAX_VALUE);
		if (frequency != null) {
			setRefreshFrequency(frequency);
			// The checkbox state is applied only together with a valid frequency.
			setRefreshEnabled(checkBoxRefreshEnabled.isSelected());
			commandStatusReceiver.setLastStatus("Refresh settings applied");
		}
	}

	@FXML
	public void btnApplyInactiveDevicesPressed() {
		// All three fields are checked before anything changes, so one invalid field leaves the
		// monitoring settings as they were.
		Integer inactivePeriod = validateAndGetIntegerTextFieldMinMax(textFieldInactivePeriod, 1, Integer.MAX_VALUE);
		Integer pingTimeout = validateAndGetIntegerTextFieldMinMax(textFieldPingTimeout, 1, Integer.MAX_VALUE);
		Integer checkPeriod = validateAndGetIntegerTextFieldMinMax(textFieldCheckPeriod, 1, Integer.MAX_VALUE);
		if (inactivePeriod == null || pingTimeout == null || checkPeriod == null) {
			return;
		}
		boolean enable = checkBoxInactiveMonitoring.isSelected();
		devicesController.setEnableInactiveDevicesMonitoring(enable);
		// When monitoring is disabled only the flag is stored and the three periods are discarded.
		// When it is enabled, tracking is started before the periods are set.
		if (enable) {
			devicesController.startTrackingInactiveDevices(messageController);
			devicesController.setInactiveDevicesInactivePeriod(inactivePeriod);
			devicesController.setInactiveDevicesPingTimeout(pingTimeout);
			devicesController.setInactiveDevicesCheckPeriod(checkPeriod);
		}
		commandStatusReceiver.setLastStatus("Inactive devices monitoring " + (enable ? "enabled" : "disabled"));
	}

	@FXML
	public void btnLoadBsNamesPressed() {
		File file = chooseCSVFile("Base Station names");
		if (file != null) {
			BaseStationNameManager.getInstance().loadNamesFromPath(file.getPath());
			// Passes the current connection state back to the main view so its status is shown
			// again with the names just loaded.
			mainViewController.updateConnectionStatus(messageController.isConnected().get());
			commandStatusReceiver.setLastStatus("Base Station names loaded from " + file.getName());
		}
	}

	@FXML
	public void btnLoadEdNamesPressed() {
		File file = chooseCSVFile("End Device names");
		if (file != null) {
			EndDeviceNameAndIdxManager edIdxManager = EndDeviceNameAndIdxManager.getInstance();
			edIdxManager.loadNamesFromPath(file.getPath());
			// A maximum index below 0 means the file gave no indexed devices, so the end devices
			// keep their indexes.
			if (edIdxManager.getMaxIndex() >= 0) {
				devicesController.setIdxForEds(edIdxManager.getDevicesAndIndexes(), edIdxManager.getMaxIndex(), true);
			}
			commandStatusReceiver.setLastStatus("End Device names loaded from " + file.getName());
		}
	}

	private File chooseCSVFile(String title) {
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle(title);
		// The filter admits only .csv files; its label gives the expected columns.
		fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("CSV (uuid,name)", "*.csv"));
		return fileChooser.showOpenDialog(mainStage);
	}

	/**
	 * Nothing to reload: the fields are filled once in initialize.
	 */
	@Override
	public void doReloadView() {
	}
}
