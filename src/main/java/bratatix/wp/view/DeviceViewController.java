/*
 * Drives the JavaFX detail view of one end device. It shows that device's traffic counters,
 * schedule transfer state, MCS values, last ping and random access (RA) slot settings. Each button
 * handler reads and checks the form inputs, then builds a PS command for the device's UUID with
 * this controller as delegate and sends it through the inherited sendCommandAndUpdateStatusBar.
 * Replies come back through commandReceivedResponse, which stores the result via devicesController
 * or mcsController, or writes the RA status label. doReloadView refreshes the label groups from
 * the device model.
 */
package bratatix.wp.view;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.Pane;

import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MCSController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.model.devices.ScheduleTransferConfig;
import bratatix.wp.model.devices.UUEndDevice;
import bratatix.wp.model.devices.mcs.MCSSetting;
import bratatix.wp.model.messages.PSPong;
import bratatix.wp.model.messages.pscommands.PSCommand;
import bratatix.wp.model.messages.pscommands.PSCommandDelegate;
import bratatix.wp.model.messages.pscommands.PSCommandEDRASlots;
import bratatix.wp.model.messages.pscommands.PSCommandGetScheduleTransfer;
import bratatix.wp.model.messages.pscommands.PSCommandMCSSetting;
import bratatix.wp.model.messages.pscommands.PSCommandMCSValue;
import bratatix.wp.model.messages.pscommands.PSCommandPingEndDevice;
import bratatix.wp.model.messages.pscommands.PSCommandSetScheduleTransfer;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponseEDRASlots;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponseGetScheduleTransfer;
import bratatix.wp.util.ApplicationLogger;
import bratatix.wp.model.messages.pscommands.PSCommandWithOperations;

/**
 * Implements PSCommandDelegate because every command built here passes this as its delegate, so
 * replies to all command types arrive in commandReceivedResponse.
 */
public class DeviceViewController extends BaseViewController implements PSCommandDelegate {

    /**
     * Set once in the constructor; every label reads from this device and every command targets
     * its UUID.
     */
    private UUEndDevice uuEndDevice;

    // Main
    @FXML
    private TextField labelTitle;

    // Messages
    @FXML
    private Label labelUplinksCounter;
    @FXML
    private Label labelDownlinksCounter;
    @FXML
    private Label labelLastUplink;
    @FXML
    private Label labelLastDownlink;
    @FXML
    private Label labelStatus;

    // Ping
    @FXML
    private TextField inputPingDataSize;
    @FXML
    private Label labelLastPing;
    @FXML
    private Label labelLastPingDelay;

    // Schedule Transfer
    @FXML
    private Parent containerInputsIntervalWindow;
    @FXML
    private TextField inputInterval;
    @FXML
    private TextField inputWindow;
    @FXML
    private RadioButton radioSet;
    @FXML
    private RadioButton radioRelease;
    @FXML
    private Label labelScheduleTransferFlag;
    @FXML
    private Parent containerScheduleTWindowInterval;
    @FXML
    private Label labelCurrentSTInterval;
    @FXML
    private Label labelCurrentSTWindow;
    @FXML
    private Button btnGetScheduleTransfer;

    // MCS
    @FXML
    private Pane containerAllowedDLMCSValues;
    @FXML
    private Pane containerAllowedULMCSValues;
    @FXML
    private TextField inputDLMCS;
    @FXML
    private TextField inputULMCS;
    @FXML
    private ChoiceBox<String> choiceboxULMCSValues;
    @FXML
    private ChoiceBox<String> choiceboxDLMCSValues;
    @FXML
    private ChoiceBox<String> choiceboxULMCSValuesNB;
    @FXML
    private Label labelCurrentULMCSValue;
    @FXML
    private Label labelCurrentULMCSValueNB;
    @FXML
    private Label labelCurrentDLMCSValue;
    @FXML
    private Label labelDLMCScurrentAllowed;
    @FXML
    private Label labelULMCScurrentAllowed;

    // RA
    @FXML
    private Label labelRAStatus;
    @FXML
    private TextField inputRASlots;
    @FXML
    private TextField inputRASlotsSlow;
    @FXML
    private RadioButton radioRAGlobal;
    @FXML
    private RadioButton radioRAUseAll;
    @FXML
    private RadioButton radioRAValues;

    /**
     * Both checkbox lists are created empty in initialize and filled by
     * MCSViewController.setMCSSettingsView. Their selections are turned into bit flags for the
     * allowed MCS command, and all boxes are unchecked after a send.
     */
    private List<CheckBox> ulMCSCheckboxes;
    private List<CheckBox> dlMCSCheckboxes;

    /**
     * Groups radioSet and radioRelease so only one schedule transfer flag can be chosen; each
     * toggle carries its flag byte as user data.
     */
    private ToggleGroup radioGroup;

    /**
     * Built on the same devicesController as the base class; it applies the results of MCS value
     * and MCS setting commands.
     */
    private MCSController mcsController;

    public DeviceViewController(DevicesController devicesController, MessageController messageController,
            CommandStatusReceiver commandStatusReceiver, UUEndDevice uuEndDevice) {
        super(devicesController, messageController, commandStatusReceiver);
        this.uuEndDevice = uuEndDevice;

        this.mcsController = new MCSController(devicesController);
    }

    /**
     * FXMLLoader calls this public no-argument initialize after injecting the fields. The checkbox
     * lists must exist before setMCSCheckboxes fills them, and reloadView runs last so the labels
     * see the finished setup.
     */
    public void initialize() {
        this.dlMCSCheckboxes = new ArrayList<>();
        this.ulMCSCheckboxes = new ArrayList<>();
        this.btnGetScheduleTransfer.setVisible(false);

        this.labelTitle.setText("End Device " + this.uuEndDevice.getUUIDString());

        // Schedule Transfer
        this.radioGroup = new ToggleGroup();
        // The flag is stored as an Object and later cast back with (Byte), so the user data must
        // stay a boxed byte or the casts in the listener and btnSetScheduleTransferPressed will
        // throw.
        this.radioSet.setUserData(PSCommandSetScheduleTransfer.FLAG_SET);
        this.radioSet.setToggleGroup(this.radioGroup);
        this.radioRelease.setUserData(PSCommandSetScheduleTransfer.FLAG_RELEASE);
        this.radioRelease.setToggleGroup(this.radioGroup);

        // Interval and window inputs are only enabled when "Set" is selected
        this.radioGroup.selectedToggleProperty().addListener(
                new ChangeListener<Toggle>() {
                    @Override
                    public void changed(ObservableValue<? extends Toggle> ov, Toggle old_toggle,
                            Toggle new_toggle) {
                        // Nothing is selected at first, so the selection can be null; the
                        // container then keeps the disabled state given in the FXML.
                        if (DeviceViewController.this.radioGroup.getSelectedToggle() != null) {
                            Byte i_flag = (Byte) DeviceViewController.this.radioGroup.getSelectedToggle().getUserData();

                            boolean disableInputs = true;
                            // Only FLAG_SET enables interval and window; Release, or a toggle
                            // without user data, keeps them disabled.
                            if (i_flag != null && i_flag.byteValue() == PSCommandSetScheduleTransfer.FLAG_SET) {
                                disableInputs = false;
                            }
                            DeviceViewController.this.containerInputsIntervalWindow.setDisable(disableInputs);
                        }
                    }

                });

        this.setMCSCheckboxes();

        this.reloadView();
    }

    /**
     * Counters are always shown; a null last uplink or downlink date is shown as "-".
     */
    protected void setConnectionLabels() {
        this.labelUplinksCounter.setText(Long.toString(this.uuEndDevice.getUplinksCounter()));
        String lastUplinkStr = this.uuEndDevice.getLastUplinkDate() != null
                ? DisplayConstants.SIMPLE_DATE_FORMAT_TIME_DATE.format((this.uuEndDevice.getLastUplinkDate()))
                : "-";
        this.labelLastUplink.setText(lastUplinkStr);

        this.labelDownlinksCounter.setText(Long.toString(this.uuEndDevice.getDownlinksCounter()));
        String lastDownlinkStr = this.uuEndDevice.getLastDownlinkDate() != null
                ? DisplayConstants.SIMPLE_DATE_FORMAT_TIME_DATE.format((this.uuEndDevice.getLastDownlinkDate()))
                : "-";
        this.labelLastDownlink.setText(lastDownlinkStr);

        this.labelStatus.setText(this.uuEndDevice.getStatusString());
    }

    /**
     * Three cases: no config shows "---", a release flag shows "Release" and hides interval and
     * window, and any other flag shows "Set" with both values. The old interval and window texts
     * are not cleared on release, only hidden.
     */
    protected void setScheduleTransferUI() {
        ScheduleTransferConfig stConf = this.uuEndDevice.getScheduleTransferConfig();
        boolean displayWindowInterval = false;
        String stFlag = "";

        if (stConf != null) {
            if (stConf.getFlag() == ScheduleTransferConfig.FLAG_ST_RELEASE) {
                stFlag = "Release";
                displayWindowInterval = false;
            } else {
                stFlag = "Set";
                displayWindowInterval = true;
                this.labelCurrentSTInterval.setText(Integer.toString(stConf.getInterval()));
                this.labelCurrentSTWindow.setText(Integer.toString(stConf.getWindow()));
            }
        } else {
            stFlag = "---";
            displayWindowInterval = false;
        }

        this.containerScheduleTWindowInterval.setVisible(displayWindowInterval);
        this.labelScheduleTransferFlag.setText(stFlag);
    }

    /**
     * Only sends the request; the returned flag, window and interval are stored in
     * commandReceivedResponse.
     */
    @FXML
    public void btnGetScheduleTransferPressed() {
        PSCommandGetScheduleTransfer cmd = new PSCommandGetScheduleTransfer(this, this.uuEndDevice.getUuid());
        this.sendCommandAndUpdateStatusBar(cmd);
    }

    @FXML
    public void btnSetScheduleTransferPressed() {
        // With no radio button selected, flag is null and the method returns without sending
        // anything or showing an error.
        Toggle selectedToggle = this.radioGroup.getSelectedToggle();
        Byte flag = selectedToggle != null ? (Byte) selectedToggle.getUserData() : null;
        if (flag != null) {
            PSCommandSetScheduleTransfer setScheduleTransferCommand = null;
            if (flag.byteValue() == PSCommandSetScheduleTransfer.FLAG_RELEASE) {
                // Release needs no timing, so interval and window are sent as 0.
                setScheduleTransferCommand = new PSCommandSetScheduleTransfer(this,
                        this.uuEndDevice.getUuid(), flag, 0, 0);
            } else if (flag.byteValue() == PSCommandSetScheduleTransfer.FLAG_SET) {
                // Interval is checked first because it is the upper bound for the window. For
                // example, an interval of 60 allows a window from WINDOW_MIN_VALUE up to 60. If
                // the interval is invalid, the window field is not checked.
                Integer interval = validateAndGetIntegerTextFieldMinMax(this.inputInterval, ScheduleTransferConfig.INTERVAL_MIN_VALUE, ScheduleTransferConfig.INTERVAL_MAX_VALUE);
                Integer window = null;
                if (interval != null) {
                    window = validateAndGetIntegerTextFieldMinMax(this.inputWindow, ScheduleTransferConfig.WINDOW_MIN_VALUE, interval);
                    if (window != null) {
                        // Passing the range checks is not enough; if validateIntervalVsWindow
                        // rejects the pair, both fields are marked as errors and nothing is sent.
                        boolean valid = ScheduleTransferConfig.validateIntervalVsWindow(interval, window);
                        if (valid) {
                            setScheduleTransferCommand = new PSCommandSetScheduleTransfer(this,
                                    this.uuEndDevice.getUuid(), flag, interval, window);
                        } else {
                            setTextFieldHasError(this.inputInterval, true);
                            setTextFieldHasError(this.inputWindow, true);
                        }
                    }
                }
            }
            // Inputs are cleared only after a send, so rejected values stay in the fields for
            // correction.
            if (setScheduleTransferCommand != null) {
                this.sendCommandAndUpdateStatusBar(setScheduleTransferCommand);
                this.inputInterval.setText("");
                this.inputWindow.setText("");
            }
        }
    }

    /**
     * On success the handler branches by command type. Set schedule transfer takes flag, window
     * and interval from the sent command. Get schedule transfer takes them from the response, and
     * only if the response has the expected class. MCS commands go to mcsController and RA
     * commands to handleRACommandResponse. On failure it shows an alert and puts the error in the
     * status bar. The view is not reloaded here.
     */
    @Override
    public void commandReceivedResponse(PSCommand command) {
        if (command.getResponse().isSuccess()) {
            setStatusBarCommandSuccess(command);

            if (command instanceof PSCommandSetScheduleTransfer) {
                PSCommandSetScheduleTransfer cmd = (PSCommandSetScheduleTransfer) command;

                // Arguments are passed as window before interval, in both this call and the Get
                // branch below, matching each other.
                this.devicesController.setScheduleTransferForDevice(cmd.getDeviceUuid(), cmd.getFlag(),
                        cmd.getWindow(), cmd.getInterval());
            } else if (command instanceof PSCommandGetScheduleTransfer) {
                if (command.getResponse() instanceof PSCommandResponseGetScheduleTransfer) {
                    PSCommandResponseGetScheduleTransfer cmdResp = (PSCommandResponseGetScheduleTransfer) command
                            .getResponse();

                    this.devicesController.setScheduleTransferForDevice(cmdResp.getDeviceUuid(), cmdResp.getFlag(),
                            cmdResp.getWindow(), cmdResp.getInterval());
                }
            } else if (command instanceof PSCommandMCSValue) {
                this.mcsController.processMCSValuesCommandResponse((PSCommandMCSValue) command);
            } else if (command instanceof PSCommandMCSSetting) {
                this.mcsController.processMCSCommandResponse((PSCommandMCSSetting) command);
            } else if (command instanceof PSCommandEDRASlots) {
                this.handleRACommandResponse((PSCommandEDRASlots) command);
            }
        } else {
            // Display Alerts
            this.displayErrorMessage("Error", "The command failed");

            // Display Error code in status bar
            this.setStatusBarCommandFailed(command);
        }
    }

    /**
     * Refreshes each label group from the current device state; the four setters are independent,
     * so their order does not matter.
     */
    @Override
    public void doReloadView() {
        this.setConnectionLabels();
        this.setScheduleTransferUI();
        this.setMCSLabels();
        this.setPingLabels();
    }

    /**
     * Fills the three MCS choice boxes and both checkbox lists, and places the checkboxes in the
     * two allowed-value panes, for this device.
     */
    public void setMCSCheckboxes() {
        MCSViewController.setMCSSettingsView(this.uuEndDevice, this.choiceboxULMCSValues, this.choiceboxULMCSValuesNB,
                this.choiceboxDLMCSValues, this.ulMCSCheckboxes, dlMCSCheckboxes,
                this.containerAllowedDLMCSValues,
                this.containerAllowedULMCSValues);
    }

    /**
     * With no MCSSetting, every MCS label keeps its old text. Each current value is written only
     * when its set flag is true. The allowed lists join names by index with a trailing space, so
     * indexes [0, 2] give "name0 name2 ".
     */
    public void setMCSLabels() {
        MCSSetting mcs = this.uuEndDevice.getMCSSetting();
        if (mcs != null) {
            if (mcs.isCurrentDownlinkMcsValueSet())
                this.labelCurrentDLMCSValue.setText(MCSSetting.DL_MCS_NAMES.get(mcs.getCurrentDownlinkMcsValue()));

            if (mcs.isCurrentUplinkMcsValueSet())
                this.labelCurrentULMCSValue.setText(MCSSetting.UL_MCS_NAMES.get(mcs.getCurrentUplinkMcsValue()));

            if (mcs.isCurrentUplinkMcsValueNBSet())
                this.labelCurrentULMCSValueNB.setText(MCSSetting.UL_MCS_NAMES_NB.get(mcs.getCurrentUplinkMcsValueNB()));

            StringBuilder sb = new StringBuilder();
            for (int dlmcs : mcs.getIndexesDLMCSAvailable()) {
                sb.append(MCSSetting.DL_MCS_NAMES.get(dlmcs));
                sb.append(" ");
            }
            this.labelDLMCScurrentAllowed.setText(sb.toString());

            sb = new StringBuilder();
            for (int ulmcs : mcs.getIndexesULMCSAvailable()) {
                sb.append(MCSSetting.UL_MCS_NAMES.get(ulmcs));
                sb.append(" ");
            }
            this.labelULMCScurrentAllowed.setText(sb.toString());
        }
    }

    /**
     * Leaves both labels unchanged when no pong has arrived. Otherwise it shows the ping time and
     * the delay, e.g. 120 becomes "120 ms".
     */
    private void setPingLabels() {
        PSPong pong = this.uuEndDevice.getLastPong();
        if (pong != null) {
            this.labelLastPing.setText(DisplayConstants.SIMPLE_DATE_FORMAT_TIME_DATE.format(pong.getPingTimestamp()));
            this.labelLastPingDelay.setText(pong.getRoundtripDelay() + " ms");
        }
    }

    /**
     * A GET carries only the device UUID; the reply is applied by
     * mcsController.processMCSValuesCommandResponse.
     */
    public void btnGetCurrentMCSValuePressed() {
        PSCommandMCSValue cmd = new PSCommandMCSValue(this, (byte) PSCommandWithOperations.PARAMETER_GET,
                this.uuEndDevice.getUuid());
        this.sendCommandAndUpdateStatusBar(cmd);
    }

    /**
     * getSelectedIndex returns -1 when nothing is chosen, so all three boxes need a selection.
     * Each index is sent as a byte MCS value, so a box's order must match the value numbering.
     */
    public void btnSetCurrentMCSValuePressed() {
        int dlIdx = this.choiceboxDLMCSValues.getSelectionModel().getSelectedIndex();
        int ulIdx = this.choiceboxULMCSValues.getSelectionModel().getSelectedIndex();
        int ulNBIdx = this.choiceboxULMCSValuesNB.getSelectionModel().getSelectedIndex();
        if (dlIdx >= 0 && ulIdx >= 0 && ulNBIdx >= 0) {
            PSCommandMCSValue cmd = new PSCommandMCSValue(this, (byte) PSCommandWithOperations.PARAMETER_SET,
                    this.uuEndDevice.getUuid(), (byte) dlIdx, (byte) ulIdx, (byte) ulNBIdx);
            this.sendCommandAndUpdateStatusBar(cmd);
        } else {
            // Show error
            this.displayErrorMessage("Select values", "Please select a value for Uplink and Downlink MCS");
        }
    }

    /**
     * Requests the allowed MCS sets; mcsController.processMCSCommandResponse handles the reply.
     */
    public void btnGetAllowedMCSPressed() {
        PSCommandMCSSetting cmd = new PSCommandMCSSetting(this, (byte) PSCommandWithOperations.PARAMETER_GET,
                this.uuEndDevice.getUuid());
        this.sendCommandAndUpdateStatusBar(cmd);
    }

    /**
     * Each side needs at least one checked box, since a flag value of 0 is rejected. The int flags
     * are narrowed to short for the command, keeping the low 16 bits.
     */
    public void btnSetAllowedMCSPressed() {
        // Get bitflags from selected values
        int flagsUl = MCSViewController.getFlagsFromCheckboxes(ulMCSCheckboxes);
        int flagsDl = MCSViewController.getFlagsFromCheckboxes(dlMCSCheckboxes);
        if (flagsUl != 0 && flagsDl != 0) {
            PSCommandMCSSetting cmd = new PSCommandMCSSetting(this, (byte) PSCommandWithOperations.PARAMETER_SET,
                    this.uuEndDevice.getUuid(), (short) flagsUl, (short) flagsDl);
            this.sendCommandAndUpdateStatusBar(cmd);
            // The boxes are unchecked right after sending, before any reply arrives, whether or
            // not the command later succeeds.
            this.clearMCSCheckboxes();
        } else {
            // Show error
            this.displayErrorMessage("Select values", "Please select at least one value for Uplink and Downlink MCS");
        }
    }

    private void clearMCSCheckboxes() {
        for (CheckBox cb : this.dlMCSCheckboxes) {
            cb.setSelected(false);
        }
        for (CheckBox cb : this.ulMCSCheckboxes) {
            cb.setSelected(false);
        }
    }

    /**
     * Only data sizes that pass the 0 to 4096 check are used. The ping ID comes from
     * devicesController and is cast to int. The command is registered with addPing before it is
     * sent, and the input is cleared only after a valid send.
     */
    public void btnPingPressed() {
        Integer dataSize = validateAndGetIntegerTextFieldMinMax(inputPingDataSize, 0, 4096);
        if (dataSize != null) {
            PSCommandPingEndDevice cmd = new PSCommandPingEndDevice(this, this.uuEndDevice.getUuid(), dataSize,
                    (int) this.devicesController.getNextPingId());
            this.devicesController.addPing(cmd);
            this.sendCommandAndUpdateStatusBar(cmd);

            this.cleanInput(this.inputPingDataSize);
        }
    }

    /**
     * Requests the device's RA slot counts; handleRACommandResponse turns the reply into the
     * status text.
     */
    public void btnGetRASlots() {
        PSCommandEDRASlots cmd = new PSCommandEDRASlots(this, (byte) PSCommandWithOperations.PARAMETER_GET, this.uuEndDevice.getUuid());
        this.sendCommandAndUpdateStatusBar(cmd);
    }

    /**
     * "Global" sends RA_NO_VALUE for both counts and "Use all" sends RA_TAKE_ALL_SLOTS for both.
     * Any other state, including no selection, reads both text fields.
     */
    public void btnSetRASlots() {
        short raSlots = 0;
        short raSlotsSlow = 0;
        boolean valid = true;
        if (this.radioRAGlobal.isSelected()) {
            raSlots = PSCommandEDRASlots.RA_NO_VALUE;
            raSlotsSlow = PSCommandEDRASlots.RA_NO_VALUE;
        } else if (this.radioRAUseAll.isSelected()) {
            raSlots = PSCommandEDRASlots.RA_TAKE_ALL_SLOTS;
            raSlotsSlow = PSCommandEDRASlots.RA_TAKE_ALL_SLOTS;
        } else {
            // Both fields are validated before either result is checked, so each invalid field is
            // handled in the same pass.
            Integer intRaSlots = this.validateAndGetIntegerTextFieldMinMax(this.inputRASlots, PSCommandEDRASlots.RA_MIN_VALUE, PSCommandEDRASlots.RA_MAX_VALUE);
            Integer intRaSlotsSlow = this.validateAndGetIntegerTextFieldMinMax(this.inputRASlotsSlow, PSCommandEDRASlots.RA_MIN_VALUE, PSCommandEDRASlots.RA_MAX_VALUE);

            if (intRaSlots != null && intRaSlotsSlow != null) {
                raSlots = intRaSlots.shortValue();
                raSlotsSlow = intRaSlotsSlow.shortValue();
            } else {
                valid = false;
            }
        }

        if (valid) {
            PSCommandEDRASlots cmd = new PSCommandEDRASlots(this, (byte) PSCommandWithOperations.PARAMETER_SET,
                    this.uuEndDevice.getUuid(), raSlots, raSlotsSlow);
            this.sendCommandAndUpdateStatusBar(cmd);
        }
    }

    /**
     * For GET the counts come from the response; for SET they come from the sent command. The same
     * sentinel on both counts gives a fixed message; any other pair, e.g. 5 and 2, gives "RA
     * slots: 5 | RA slots slow MCS: 2". A wrong response class or an unknown operation only logs
     * and leaves the label unchanged.
     */
    private void handleRACommandResponse(PSCommandEDRASlots cmd) {
        short raSlots = 0;
        short raSlotsSlow = 0;
        boolean valid = false;
        // Repeats the success check done by commandReceivedResponse, so a failed reply never
        // reaches the label.
        if (cmd.getResponse().isSuccess()) {
            if (cmd.isGet()) {
                if (cmd.getResponse() instanceof PSCommandResponseEDRASlots) {
                    PSCommandResponseEDRASlots resp = (PSCommandResponseEDRASlots) cmd.getResponse();
                    raSlots = resp.getRASlots();
                    raSlotsSlow = resp.getRASlotsSlowMcs();
                    valid = true;
                } else {
                    ApplicationLogger.debug("Received invalid response for PSCommandEDRASlots");
                }
            } else if (cmd.isSet()) {
                raSlots = cmd.getNumRaSlots();
                raSlotsSlow = cmd.getNumRaSlotsSlowMcs();
                valid = true;
            } else {
                ApplicationLogger.debug("Received invalid response operation for PSCommandEDRASlots");
            }

            String labelText = "";
            if (valid) {
                if (raSlots == PSCommandEDRASlots.RA_NO_VALUE && raSlotsSlow == PSCommandEDRASlots.RA_NO_VALUE) {
                    labelText = "Using default RA settings";
                } else if (raSlots == PSCommandEDRASlots.RA_TAKE_ALL_SLOTS && raSlotsSlow == PSCommandEDRASlots.RA_TAKE_ALL_SLOTS) {
                    labelText = "Using all available RA slots";
                } else {
                    labelText = "RA slots: " + raSlots + " | RA slots slow MCS: " + raSlotsSlow;
                }

                this.setLabelText(this.labelRAStatus, labelText);
            }
        }

    }

}
