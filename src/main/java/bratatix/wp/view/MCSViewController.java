/*
 * Shows a JavaFX table of end devices with one check column per downlink and uplink MCS index,
 * marking which indexes each device allows. It also reads MCS values and settings from every
 * stored device and pushes a new allowed-MCS bitmask to the devices ticked in the select column.
 * Rows are reloaded from DevicesStorage, and the ticked devices live in selectedDevices, which
 * reloads prune. Commands are sent with this controller as delegate, and responses come back
 * through commandReceivedResponse, which hands MCS results to MCSController. Public static helpers
 * convert between a short bitmask and a checkbox list, with bit i matching checkbox i, so other
 * views can reuse them.
 */
package bratatix.wp.view;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import bratatix.utils.view.TableUtils;
import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MCSController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.model.devices.DevicesStorage;
import bratatix.wp.model.devices.UUEndDevice;
import bratatix.wp.model.devices.mcs.MCSSetting;
import bratatix.wp.model.messages.pscommands.PSCommand;
import bratatix.wp.model.messages.pscommands.PSCommandDelegate;
import bratatix.wp.model.messages.pscommands.PSCommandGetScheduleTransfer;
import bratatix.wp.model.messages.pscommands.PSCommandMCSSetting;
import bratatix.wp.model.messages.pscommands.PSCommandMCSValue;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponseGetScheduleTransfer;
import bratatix.wp.model.messages.pscommands.PSCommandWithOperations;

public class MCSViewController extends BaseViewController implements PSCommandDelegate
{
    /**
     * Column widths are fractions of the table width; the four fixed columns take 0.352 together
     * and the MCS columns share the remaining 0.648.
     */
    private final static double WIDTH_COLUMN_SELECT = 0.03;
    private final static double WIDTH_COLUMN_STATUS = 0.072;
    private final static double WIDTH_COLUMN_UUEID = 0.20;
    private final static double WIDTH_COLUMN_IDX = 0.05;

    /**
     * Chooses which name list and which availability index set an MCS column reads.
     */
    private final static int DL_MCS = 0;
    private final static int UL_MCS = 1;

    @FXML
    private TableView<UUEndDevice> tableView;
    private final ObservableList<UUEndDevice> data = FXCollections.observableArrayList();

    /**
     * Devices ticked in the select column, not the table's row selection; btnSetMCSPressed sends
     * only to these, and doReloadView replaces the set with a pruned copy.
     */
    private Set<UUEndDevice> selectedDevices = new HashSet<>();

    private MCSController mcsController;

    public MCSViewController(DevicesController devicesController, MessageController messageController, CommandStatusReceiver commandStatusReceiver)
    {
        super(devicesController, messageController, commandStatusReceiver);

        mcsController = new MCSController(devicesController);
    }

    public void initialize()
    {
        // Columns are rebuilt from scratch, so a second initialize call does not add duplicates.
        tableView.getColumns().clear();

        TableColumn<UUEndDevice, Integer> idxCol = DevicesViewController.createIdxCol(tableView, WIDTH_COLUMN_IDX);
        TableColumn<UUEndDevice, String> deviceCol = DevicesViewController.createNameCol(tableView, WIDTH_COLUMN_UUEID);
        TableColumn<UUEndDevice, Byte> statusCol = DevicesViewController.createStatusCol(tableView, WIDTH_COLUMN_STATUS);

        TableColumn<UUEndDevice, Boolean> dlMCSAllowedCol = new TableColumn<>("Allowed Downlink MCS [Kbps]");
        TableColumn<UUEndDevice, Boolean> ulMCSAllowedCol = new TableColumn<>("Allowed Uplink MCS [Kbps]");
        // select column
        TableColumn<UUEndDevice, UUEndDevice> selectColumn = TableUtils.column("", ReadOnlyObjectWrapper::new, 10.0);
        selectColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(WIDTH_COLUMN_SELECT));
        selectColumn.setSortable(false);
        // Each cell owns one checkbox that is reused whenever the cell is recycled, and updateItem
        // resets its state from selectedDevices, so the set, not the checkbox, holds the ticked
        // state.
        selectColumn.setCellFactory(col -> {

            CheckBox cb = new CheckBox();

            TableCell<UUEndDevice, UUEndDevice> cell = new TableCell<UUEndDevice, UUEndDevice>()
            {
                @Override
                public void updateItem(UUEndDevice ed, boolean empty)
                {
                    super.updateItem(ed, empty);
                    if (empty) {
                        setGraphic(null);
                    }
                    else {
                        cb.setSelected(selectedDevices.contains(ed));
                        setGraphic(cb);
                    }
                }
            };

            // The row item is read at click time rather than when the cell is built, because a
            // recycled cell may show a different device by then.
            cb.setOnAction(e -> {
                endDeviceItemSelected(cell.getTableRow().getItem(), cb.isSelected());
            });

            return cell;
        });

        // remaining width is shared evenly by the DL and UL MCS columns
        double mcsColWidth = (1 - (WIDTH_COLUMN_IDX + WIDTH_COLUMN_UUEID + WIDTH_COLUMN_STATUS + WIDTH_COLUMN_SELECT)) / (MCSSetting.DL_MCS_NAMES_SHORT.size() + MCSSetting.UL_MCS_NAMES_SHORT.size());

        // For example, with 8 downlink and 8 uplink names each MCS column gets 0.648 / 16 = 0.0405
        // of the table width.
        TableColumn<UUEndDevice, Boolean> mcsCol;
        for (int i = 0; i < MCSSetting.DL_MCS_NAMES_SHORT.size(); i++) {
            mcsCol = createMCSAvailableCol(tableView, mcsColWidth, i, DL_MCS);
            dlMCSAllowedCol.getColumns().add(mcsCol);
        }

        for (int i = 0; i < MCSSetting.UL_MCS_NAMES_SHORT.size(); i++) {
            mcsCol = createMCSAvailableCol(tableView, mcsColWidth, i, UL_MCS);
            ulMCSAllowedCol.getColumns().add(mcsCol);
        }

        // The MCS columns are nested under the two group headers, so the header shows one band per
        // direction.
        tableView.getColumns().addAll(idxCol, selectColumn, deviceCol, statusCol, dlMCSAllowedCol, ulMCSAllowedCol);

        tableView.setItems(data);
    }

    /**
     * Being a set, ticking an already ticked device or unticking an absent one leaves it
     * unchanged.
     */
    private synchronized void endDeviceItemSelected(UUEndDevice ed, boolean selected)
    {
        if (selected) {
            selectedDevices.add(ed);
        } else {
            selectedDevices.remove(ed);
        }

    }

    /**
     * Returns null for an unknown mcsType. Otherwise each cell holds a new, unbound boolean that
     * is true when flagIdx is in the device's allowed index set, or no value at all when the
     * device has no MCSSetting yet.
     */
    public static TableColumn<UUEndDevice, Boolean> createMCSAvailableCol(TableView<UUEndDevice> tableView, double widthProperty, int flagIdx, int mcsType)
    {
        String title;

        if (mcsType == DL_MCS) {
            title = MCSSetting.DL_MCS_NAMES_SHORT.get(flagIdx);
        } else if (mcsType == UL_MCS) {
            title = MCSSetting.UL_MCS_NAMES_SHORT.get(flagIdx);
        } else {
            return null;
        }

        TableColumn<UUEndDevice, Boolean> mcsCol = new TableColumn<>(title);
        mcsCol.prefWidthProperty().bind(tableView.widthProperty().multiply(widthProperty));
        mcsCol.setSortable(true);

        if (mcsType == DL_MCS) {
            mcsCol.setCellValueFactory(c -> c.getValue().getMCSSetting() != null ? new SimpleBooleanProperty(c.getValue().getMCSSetting().getIndexesDLMCSAvailable().contains(flagIdx)) : null);
        } else if (mcsType == UL_MCS) {
            mcsCol.setCellValueFactory(c -> c.getValue().getMCSSetting()  != null ? new SimpleBooleanProperty(c.getValue().getMCSSetting().getIndexesULMCSAvailable().contains(flagIdx)) : null);
        }

        return mcsCol;
    }

    public void btnRefreshPressed()
    {
        doReloadView();
    }

    @Override
    public synchronized void doReloadView()
    {
        // The selected row is saved first because clearing data drops the selection; it is
        // selected again after the refresh.
        UUEndDevice selectedDevice = tableView.getSelectionModel().getSelectedItem();

        Collection<UUEndDevice> endDevices = DevicesStorage.getInstance().getDevices();
        data.clear();

        for (UUEndDevice uuEndDevice : endDevices) {
            data.add(uuEndDevice);
        }

        // keep only selected devices that still exist
        selectedDevices = selectedDevices
                .stream()
                .filter(ed -> endDevices.contains(ed))
                .collect(Collectors.toSet());

        // sort reapplies the current sort order to the new rows, and refresh makes every cell
        // recompute its checkbox and MCS values.
        tableView.sort();
        tableView.refresh();
        tableView.getSelectionModel().select(selectedDevice);
    }

    /**
     * Sends an MCS value GET to every stored device, ticked or not, and only after all of those
     * the MCS setting GETs; results arrive through commandReceivedResponse.
     */
    public synchronized void btnReadAllMCSPressed()
    {
        PSCommandMCSValue cmdMCSValue;
        PSCommandMCSSetting cmdMCSSetting;

        Collection<UUEndDevice> endDevices =  DevicesStorage.getInstance().getDevices();

        for (UUEndDevice endDevice : endDevices) {
            cmdMCSValue = new PSCommandMCSValue(this, (byte) PSCommandWithOperations.PARAMETER_GET, endDevice.getUuid());
            sendCommandAndUpdateStatusBar(cmdMCSValue);
        }

        for (UUEndDevice endDevice : endDevices) {
            cmdMCSSetting = new PSCommandMCSSetting(this, (byte) PSCommandWithOperations.PARAMETER_GET, endDevice.getUuid());
            sendCommandAndUpdateStatusBar(cmdMCSSetting);
        }
    }

    /**
     * The dialog starts with all boxes unticked and shows no choice boxes, because no device and
     * no choice boxes are passed to setMCSSettingsView.
     */
    public synchronized void btnSetMCSPressed()
    {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("Set Allowed MCS");
        alert.setHeaderText("Please, select the allowed MCS for uplink and downlink");

        VBox content = new VBox();

        List<CheckBox> ulMCSCheckboxes = new ArrayList<>(); // keep track of current checkbox selection
        List<CheckBox> dlMCSCheckboxes = new ArrayList<>(); // keep track of current checkbox selection

        FlowPane containerAllowedDLMCSValues = new FlowPane();
        FlowPane containerAllowedULMCSValues = new FlowPane();
        containerAllowedDLMCSValues.setVgap(10);
        containerAllowedDLMCSValues.setHgap(10);
        containerAllowedDLMCSValues.setPadding(new Insets(10, 0, 10, 0));
        containerAllowedULMCSValues.setVgap(10);
        containerAllowedULMCSValues.setHgap(10);
        containerAllowedULMCSValues.setPadding(new Insets(10, 0, 10, 0));

        setMCSSettingsView(null, null, null, null, ulMCSCheckboxes, dlMCSCheckboxes, containerAllowedDLMCSValues, containerAllowedULMCSValues);

        content.getChildren().add(new Label("Allowed Downlink MCS values"));
        content.getChildren().add(containerAllowedDLMCSValues);
        content.getChildren().add(new Label("Allowed uplink MCS values"));
        content.getChildren().add(containerAllowedULMCSValues);
        alert.getDialogPane().setContent(content);

        Optional<ButtonType> result = alert.showAndWait();
        // Any button other than OK closes the dialog without sending anything.
        if (result.get() == ButtonType.OK) {
            int flagsUl = getFlagsFromCheckboxes(ulMCSCheckboxes);
            int flagsDl = getFlagsFromCheckboxes(dlMCSCheckboxes);

            // If either direction has no box ticked, an error is shown and no command is sent.
            if ((flagsUl == 0) || (flagsDl == 0)) {
                displayErrorMessage("Select values", "Please select at least one value for Uplink and Downlink MCS");
            } else {
                PSCommandMCSSetting cmd;
                for (UUEndDevice endDevice : selectedDevices) {
                    // Both masks are cast to short, so only their low 16 bits reach the command.
                    cmd = new PSCommandMCSSetting(this, (byte) PSCommandWithOperations.PARAMETER_SET, endDevice.getUuid(), (short)flagsUl, (short)flagsDl);
                    sendCommandAndUpdateStatusBar(cmd);
                }

                // When no device is ticked, the loop sends nothing and this message reports 0 end
                // devices.
                displayInfoMessage("MCS commands sent", "Commands sent to " + selectedDevices.size() + " end devices");
            }
        }
    }

    /**
     * Walks the list from last to first and shifts left each step, so checkbox i ends up as bit i.
     * For example, boxes [ticked, unticked, ticked] give 0→1, then 1→2, then 2→4→5, which is
     * binary 101. An empty list returns 0.
     */
    public static int getFlagsFromCheckboxes(List<CheckBox> checkboxes)
    {
        int flags = 0;

        for (int i = checkboxes.size(); i > 0; i--) {
            flags = flags << 1;
            if (checkboxes.get(i - 1).isSelected())
                flags += 1;
        }

        return flags;
    }

    /**
     * Only successful responses are processed; a failure of any command type is reported on the
     * status bar. Successful responses of other command types are ignored, and a schedule-transfer
     * result is stored only when its response has the matching type.
     */
    @Override
    public void commandReceivedResponse(PSCommand command)
    {
        if (command.getResponse().isSuccess()) {

            if (command instanceof PSCommandGetScheduleTransfer) {
                if (command.getResponse() instanceof PSCommandResponseGetScheduleTransfer) {

                    PSCommandResponseGetScheduleTransfer cmdResp = ((PSCommandResponseGetScheduleTransfer)command.getResponse());

                    devicesController.setScheduleTransferForDevice(cmdResp.getDeviceUuid(), cmdResp.getFlag(), cmdResp.getWindow(), cmdResp.getInterval());
                }
            }
            else if (command instanceof PSCommandMCSValue) {
                mcsController.processMCSValuesCommandResponse((PSCommandMCSValue)command);
            }
            else if (command instanceof PSCommandMCSSetting) {
                mcsController.processMCSCommandResponse((PSCommandMCSSetting)command);
            }

        } else {
            setStatusBarCommandFailed(command);
        }
    }

    /**
     * Flags come from the device's MCSSetting, or stay 0 when the device or its setting is
     * missing, which leaves every box unticked. Each choice box is filled only when it is not
     * null, and the uplink names are split at UL_NB_MCS_NAMES_START between the two uplink choice
     * boxes.
     */
    public static void setMCSSettingsView(UUEndDevice uuEndDevice, ChoiceBox<String> choiceboxULMCSValues, ChoiceBox<String> choiceboxULMCSValuesNB, ChoiceBox<String> choiceboxDLMCSValues, List<CheckBox> ulMCSCheckboxes, List<CheckBox> dlMCSCheckboxes, Pane containerAllowedDLMCSValues, Pane containerAllowedULMCSValues)
    {
        short dlMcsFlags = 0, ulMcsFlags = 0;

        if (uuEndDevice != null) {
            MCSSetting mcsSettings = uuEndDevice.getMCSSetting();

            if (mcsSettings != null) {
                dlMcsFlags = mcsSettings.getDownlinkMcsFlags();
                ulMcsFlags = mcsSettings.getUplinkMcsFlags();
            }
        }

        setUpCheckboxesForMCSFlags(MCSSetting.DL_MCS_NAMES, dlMCSCheckboxes, dlMcsFlags, containerAllowedDLMCSValues);
        setUpCheckboxesForMCSFlags(MCSSetting.UL_MCS_NAMES, ulMCSCheckboxes, ulMcsFlags, containerAllowedULMCSValues);

        if (choiceboxDLMCSValues != null)
            choiceboxDLMCSValues.getItems().addAll(MCSSetting.DL_MCS_NAMES);
        if (choiceboxULMCSValues != null)
            choiceboxULMCSValues.getItems().addAll(MCSSetting.UL_MCS_NAMES.subList(0, MCSSetting.UL_NB_MCS_NAMES_START));
        if (choiceboxULMCSValuesNB != null)
            choiceboxULMCSValuesNB.getItems().addAll(MCSSetting.UL_MCS_NAMES.subList(MCSSetting.UL_NB_MCS_NAMES_START, MCSSetting.UL_MCS_NAMES.size()));
    }

    /**
     * Performs the inverse of getFlagsFromCheckboxes: bit i of mcsFlags ticks checkbox i, so flags
     * 5 tick boxes 0 and 2. The mask lives in a short, so once past the sixteenth name it has
     * shifted out to 0 and any further boxes start unticked.
     */
    public static void setUpCheckboxesForMCSFlags(List<String> names, List<CheckBox> checkboxes, short mcsFlags, Pane container)
    {
        CheckBox cb;
        short currVal = 1;

        // The list is emptied so that it matches only the boxes created here, which
        // getFlagsFromCheckboxes later reads.
        checkboxes.clear();

        for (int i = 0; i < names.size(); i++) {
            cb = new CheckBox(names.get(i));
            cb.setSelected(((short)(currVal & mcsFlags)) != 0);
            cb.setMinWidth(150);
            checkboxes.add(cb);

            currVal = (short)(currVal << 1);
            container.getChildren().add(cb);
        }
    }
}
