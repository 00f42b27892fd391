/*
 * Main window controller for the admin tool. It keeps one controller and one loaded pane per
 * sub-view and hands both to setCurrentView to show that view. On initialize it loads the base
 * station and end device name files and passes any stored end device indexes to the devices
 * controller. It then removes menu buttons for commands the user cannot use, and queues the
 * configuration view to show with the menu disabled. getBSInfo waits until the stored device count
 * reaches the expected count, then starts the status and SIB reads.
 */
package bratatix.wp.view;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import bratatix.wp.controller.BaseStationNameManager;
import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.EndDeviceNameAndIdxManager;
import bratatix.wp.controller.MessageController;
import bratatix.wp.model.devices.DevicesStorage;
import bratatix.wp.model.devices.MulticastGroup;
import bratatix.wp.model.devices.UUEndDevice;
import bratatix.wp.model.messages.pscommands.PSCommandATCommand;
import bratatix.wp.model.messages.pscommands.PSCommandFPGAReadRegisters;
import bratatix.wp.model.messages.pscommands.PSCommandSDRSet;
import bratatix.wp.model.messages.pscommands.PSCommandSetSIB0and1;

public class MainViewController extends WPMainViewController implements CommandStatusReceiver{

	/**
	 * Both CSV files are read once, in initialize, by their name managers.
	 */
	private static final String DEFAULT_BS_NAMES_CSV = "bs_names.csv";
	private static final String DEFAULT_ED_NAMES_CSV = "ed_names.csv";
	
	@FXML
	private Button fpgaConfigButton;
	@FXML
	private Button configButton;
	@FXML
	private Button sdrConfigButton;
	@FXML
	private Button buttonSIB;
	@FXML
	private Button buttonAtCommand;
	
	/**
	 * initialize removes buttons from this menu for commands the user may not issue, and
	 * disableMenuAndActions enables or disables the whole menu.
	 */
	@FXML
	private VBox buttonsMenu;
	
	@FXML
	protected VBox noConnectionButtonsMenu;
	
	
	
	/**
	 * Each view below pairs a controller with the Parent loaded for it. Both start null and are
	 * filled on the first button press. Each pane field is then overwritten with whatever
	 * setCurrentView returns.
	 */
	private FPGAViewController fpgaController = null;
	private Parent fpgaPane = null;
	private UplinksViewController uplinksController = null;
	private Parent uplinksPane = null;
	protected DownlinksViewController downlinksController = null;
	protected Parent downlinksPane = null;
	private DevicesViewController devicesViewController;
	private Parent devicesPane;
	private MulticastGroupsViewController multicastViewController;
	private Parent multicastPane;
	protected ConfigurationViewController configController = null;
	protected Parent configPane = null;
	private CommandHistoryViewController commandHistoryController;
	private Parent commandHistoryPane;
	private SIBViewController sibViewController = null;
	private Parent sibPane = null;
	private SDRViewController sdrViewController = null;
	private Parent sdrPane = null;
	private ATCommandViewController atCommandViewController = null;
	private Parent atCommandPane = null;
	private TestModeViewController testModeViewController;
	private Parent testModePane;
	private DeviceViewController deviceViewController;
	private Parent devicePane;
	protected AppSettingsViewController settingsViewController = null;
	protected Parent settingsPane = null;
	private FrequencyScannerViewController frequencyScanViewController;
	private Parent frequencyScanPane;

	private MulticastGroupViewController multicastGroupViewController = null;
	private Parent multicastGroupPane;
	private MCSViewController mcsViewController;
	private Parent mcsPane;
	private CapacityDownlinkViewController capacityViewController = null;
	private Parent capacityPane = null;
	private CapacityUplinkViewController capacityUplinkViewController = null;
	private Parent capacityUplinkPane = null;



	protected Stage primaryStage; 
	
	/**
	 * getBSInfo refreshes both counts from the device storage and the devices controller on every
	 * call, so these start values matter only before its first call.
	 */
	private Integer numEndDevices;
	private Integer receivedEndDevices;
	
	public MainViewController(Stage primaryStage, MessageController mc, DevicesController dc) {
		super(mc, dc);
		this.primaryStage = primaryStage;		
		this.numEndDevices = -1;
		this.receivedEndDevices = 0;
		primaryStage.setTitle("Bratatix Config Tool");
	}

	@Override
	public void initialize() {
		super.initialize();
		
		// Names are loaded before the end device index hand-off and the views that follow.
		BaseStationNameManager.getInstance().loadNamesFromPath(DEFAULT_BS_NAMES_CSV);
		
		
		EndDeviceNameAndIdxManager edIdxManager = EndDeviceNameAndIdxManager.getInstance();
		edIdxManager.loadNamesFromPath(DEFAULT_ED_NAMES_CSV);
		// A negative max index skips the hand-off. Otherwise the devices controller gets the
		// stored device-to-index map and the highest index.
		if(edIdxManager.getMaxIndex() >= 0) {
			this.devicesController.setIdxForEds(edIdxManager.getDevicesAndIndexes(), edIdxManager.getMaxIndex(), true);
		}
		
		// Buttons for commands the user lacks are removed rather than disabled, so
		// disableMenuAndActions(false) cannot bring them back.
		if(!user.isCommandAvailable(PSCommandFPGAReadRegisters.class))
			this.buttonsMenu.getChildren().remove(fpgaConfigButton);
		if(!user.isCommandAvailable(PSCommandSDRSet.class))
			this.buttonsMenu.getChildren().remove(sdrConfigButton);
		if(!user.isCommandAvailable(PSCommandSetSIB0and1.class))
			this.buttonsMenu.getChildren().remove(buttonSIB);
		
		if(!user.isCommandAvailable(PSCommandSDRSet.class))
			this.buttonsMenu.getChildren().remove(sdrConfigButton);
		if(!user.isCommandAvailable(PSCommandATCommand.class))
			this.buttonsMenu.getChildren().remove(buttonAtCommand);
		
		this.labelStatus.setText("");
		// Queued with runLater, so it runs on the FX thread after initialize has returned. The SIB
		// controller is created here without loading its pane, so getBSInfo can ask it to read SIB
		// data even if the user never opens that view.
		Platform.runLater(new Runnable() {
			
			@Override
			public void run() {
				
				displayConfig();
				loadSibViewController();
				// The menu and the center view stay disabled until something calls
				// disableMenuAndActions(false).
				disableMenuAndActions(true);
			}
		});
	}
	
	@Override
	public void authenticationFinished(boolean authenticated) {
		super.authenticationFinished(authenticated);
		// On success the configuration view is shown again. runLater moves the work onto the FX
		// thread whatever thread delivers the callback.
		if(authenticated) {
			Platform.runLater(new Runnable() {
				
				@Override
				public void run() {
					displayConfig();
				}
			});
		}
	}
	
	@Override
	public void disableMenuAndActions(boolean disable) {
		this.buttonsMenu.setDisable(disable);
		// The root pane may have no center view yet, hence the null checks before disabling it.
		if(this.rootPane != null && this.rootPane.getCenter() != null) {
			this.rootPane.getCenter().setDisable(disable);
		}
	}
	
	@FXML
	public void uplinksButtonPressed() {
		// Every menu handler follows this pattern: build the controller once, then pass the
		// previously loaded pane, which is null the first time, to setCurrentView and keep the
		// pane it returns.
		if(uplinksController == null) {
			uplinksController = new UplinksViewController();
		}
		
		uplinksPane = setCurrentView(uplinksController, uplinksPane, MainViewController.class.getResource("/main/resources/bratatix/wp/admin/UplinksView.fxml"));
	}
	
	@FXML
	public void fpgaButtonPressed() {
		if(fpgaController == null) {
			fpgaController = new FPGAViewController(messageController.getDevicesController(), messageController, this);
		}
		
		fpgaPane = setCurrentView(fpgaController, fpgaPane, MainViewController.class.getResource("/main/resources/bratatix/wp/admin/FPGAView.fxml"));
	}
	
	@FXML
	public void devicesButtonPressed() {
		if(devicesViewController == null) {
			devicesViewController = new DevicesViewController(messageController.getDevicesController(), messageController, this, this);
		}
		
		devicesPane = setCurrentView(devicesViewController, devicesPane, MainViewController.class.getResource("/main/resources/bratatix/wp/admin/DevicesView.fxml"));
	}
	
	@FXML
	public void multicastGroupsButtonPressed() {
		if(multicastViewController == null) {
			multicastViewController = new MulticastGroupsViewController(primaryStage, this.messageController.getDevicesController(), this.messageController, this, this);
		}
		
		multicastPane = setCurrentView(multicastViewController, multicastPane, MainViewController.class.getResource("/main/resources/bratatix/wp/admin/MulticastGroupsView.fxml"));
	}
	
	/**
	 * Called from initialize, authenticationFinished and the config button. It is protected so
	 * subclasses can show the configuration view too.
	 */
	protected void displayConfig() {
		if(configController == null) {
			configController = new ConfigurationViewController(messageController.getDevicesController(), messageController, this);  
		}
		
		configPane = setCurrentView(configController, configPane, MainViewController.class.getResource("/main/resources/bratatix/wp/admin/ConfigurationView.fxml"));
	}
	
	@FXML
	public void buttonConfigPressed() {
		displayConfig();
	}
	
	@FXML
	public void sdrButtonPressed() {
		if(sdrViewController == null) {
			sdrViewController = new SDRViewController(this.messageController.getDevicesController(), this.messageController, this);
		}
		
		sdrPane = setCurrentView(sdrViewController, sdrPane, MainViewController.class.getResource("/main/resources/bratatix/wp/admin/SDRView.fxml"));
	}
	
	@FXML
	public void buttonDownlinksPressed() {
		if(downlinksController == null) {
			downlinksController = new DownlinksViewController(messageController.getDevicesController(), messageController, this, true);
		}
		
		downlinksPane = setCurrentView(downlinksController, downlinksPane, MainViewController.class.getResource("/main/resources/bratatix/wp/admin/DownlinksViewController.fxml"));
	}
	
	@FXML
	public void buttonCommandHistoryPressed() {
		if(commandHistoryController == null) {
			commandHistoryController = new CommandHistoryViewController(messageController.getDevicesController(), messageController, this);
		}
		
		commandHistoryPane = setCurrentView(commandHistoryController, commandHistoryPane, MainViewController.class.getResource("/main/resources/bratatix/wp/admin/CommandHistoryView.fxml"));
	}
	
	/**
	 * This builds the controller only. Its pane is loaded later, when buttonSIBPressed shows the
	 * view.
	 */
	private void loadSibViewController() {
		if(sibViewController == null) {
			sibViewController = new SIBViewController(messageController.getDevicesController(), messageController, this);
		}
	}
	
	@FXML
	public void buttonSIBPressed() {
		loadSibViewController();
		
		sibPane = setCurrentView(sibViewController, sibPane, MainViewController.class.getResource("/main/resources/bratatix/wp/admin/SIBView.fxml"));
	}
	
	@FXML
	public void buttonAtCommandPressed() {
		if(atCommandViewController == null) {
			atCommandViewController = new ATCommandViewController(messageController.getDevicesController(), messageController, this);
		}
		
		atCommandPane = setCurrentView(atCommandViewController, atCommandPane, MainViewController.class.getResource("/main/java/bratatix/wp/view/ATCommandView.fxml"));
	}
	
	@FXML
	public void buttonTestModesPressed() {
		if(testModeViewController == null) {
			testModeViewController = new TestModeViewController(messageController.getDevicesController(), messageController, this);
		}
		
		testModePane = setCurrentView(testModeViewController, testModePane, MainViewController.class.getResource("/main/resources/bratatix/wp/admin/TerminalView.fxml"));
	}
	
	public void buttonSettingsPressed() {
		if(settingsViewController == null) {
			settingsViewController = new AppSettingsViewController(primaryStage, this, devicesController, messageController, this);
		}
		
		settingsPane = setCurrentView(settingsViewController, settingsPane, MainViewController.class.getResource("/main/resources/bratatix/wp/admin/SettingsView.fxml"));
	}
	
	public void buttonFrequencyScanPressed() {
		if(frequencyScanViewController== null) {
			frequencyScanViewController = new FrequencyScannerViewController(devicesController, messageController, this);
		}
		
		frequencyScanPane = setCurrentView(frequencyScanViewController, frequencyScanPane, MainViewController.class.getResource("/main/resources/bratatix/wp/admin/FrequencyScannerView.fxml"));
	}
	
	public void buttonMCSPressed() {
		if(mcsViewController == null) {
			mcsViewController = new MCSViewController(devicesController, messageController, this);
		}
		
		mcsPane = setCurrentView(mcsViewController, mcsPane, MainViewController.class.getResource("/main/resources/bratatix/wp/admin/mcsView.fxml"));
	}
	
	public void buttonCapacityTestPressed() {
		if(capacityViewController == null) {
			capacityViewController = new CapacityDownlinkViewController(primaryStage, devicesController, messageController, this);
		}
		
		capacityPane = setCurrentView(capacityViewController, capacityPane, MainViewController.class.getResource("/main/resources/bratatix/wp/admin/CapacityView.fxml"));
	}
	
	public void buttonCapacityUplinkTestPressed() {
		if(capacityUplinkViewController == null) {
			capacityUplinkViewController = new CapacityUplinkViewController(primaryStage, devicesController, messageController, this);
		}
		
		capacityUplinkPane = setCurrentView(capacityUplinkViewController, capacityUplinkPane, MainViewController.class.getResource("/main/resources/bratatix/wp/admin/CapacityUplinkView.fxml"));
	}
	

	/**
	 * Unlike the menu views, a new controller is built on every call because each one is tied to
	 * the given device. Clearing the pane first means setCurrentView gets null for this view
	 * rather than the previous device's pane.
	 */
	public void displayEndDeviceView(UUEndDevice uuEndDevice) {
		deviceViewController = null; devicePane = null;
		
		deviceViewController = new DeviceViewController(this.devicesController, this.messageController, this, uuEndDevice);
		devicePane = setCurrentView(deviceViewController, devicePane, MainViewController.class.getResource("/main/resources/bratatix/wp/admin/DeviceView.fxml"));
	}
	
	/**
	 * Same rebuild as displayEndDeviceView, so each multicast group gets its own controller and
	 * gets null for its pane.
	 */
	public void displayMulticastGroupView(MulticastGroup mcg) {
		
		multicastGroupViewController = null; multicastGroupPane = null;
		
		multicastGroupViewController = new MulticastGroupViewController(this.devicesController, this.messageController, this, mcg);
		multicastGroupPane = setCurrentView(multicastGroupViewController, multicastGroupPane, MainViewController.class.getResource("/main/resources/bratatix/wp/admin/MulticastGroupView.fxml"));
	}

	@Override
	public void setLastStatus(String lastStatus) {
		// Status text from sub-views is forwarded to the label handled by the base controller.
		this.setLastStatusLabel(lastStatus);
		
	}

	@Override
	public void doReloadView() {
		
	}
	
	/**
	 * Returns true once the device storage holds at least as many devices as the devices
	 * controller expects. For example, if 5 are expected and 3 are stored, it returns false. With
	 * 5 stored it triggers the configuration status read, the SIB read and, when enabled,
	 * inactive-device tracking, then returns true. A negative expected count always gives false.
	 */
	@Override
	public boolean getBSInfo()
	{
		
		this.receivedEndDevices = DevicesStorage.getInstance().getDevices().size();
		this.numEndDevices = devicesController.getNumEndDevices();
		// Only read status once every known end device has been received
		if (this.receivedEndDevices >= this.numEndDevices && this.numEndDevices >= 0){
			
	
			// Only views that already exist are refreshed; nothing here creates the configuration
			// or SIB controller.
			if(this.configController != null){
				this.configController.readStatus();
			}
			if(this.sibViewController !=null){
				this.sibViewController.readSIB();
			}
			
			// Inactive-device tracking starts only when its monitoring setting is on, and it is
			// given the message controller.
			if(this.devicesController.isInactiveDevicesMonitoringEnabled()) {
				this.devicesController.startTrackingInactiveDevices(this.messageController);
			}
			
			return true;
		}
		else
		{
				return false;
		}
		
	}
	
}
