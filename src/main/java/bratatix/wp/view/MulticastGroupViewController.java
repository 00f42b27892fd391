/*
 * Shows the end devices of one multicast group in a table, with each device's status in the group
 * color-coded. The user can tick devices with check boxes, type UUIDs to add or remove, or remove
 * the ticked devices after confirming. `initialize` builds the columns and binds `data` to the
 * table, and `doReloadView` later refills `data` from the group's device map. The set of ticked
 * devices is shared by the check box cells, `doReloadView` (which prunes it) and
 * `removeSelectedDevices` (which reads it). Commands are sent with this controller as delegate, so
 * their results arrive in `commandReceivedResponse`.
 */
package bratatix.wp.view;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputDialog;
import javafx.util.Callback;

import bratatix.utils.DatatypeConverter;
import bratatix.utils.view.TableUtils;
import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.model.devices.MulticastGroup;
import bratatix.wp.model.devices.UUEndDevice;
import bratatix.wp.model.messages.pscommands.PSCommand;
import bratatix.wp.model.messages.pscommands.PSCommandAddDevicesToMulticastGroup;
import bratatix.wp.model.messages.pscommands.PSCommandDelegate;
import bratatix.wp.model.messages.pscommands.PSCommandRemoveDevicesFromMulticastGroup;
import bratatix.wp.psconnection.PSConstants;

public class MulticastGroupViewController extends BaseViewController implements PSCommandDelegate {
   
    private MulticastGroup multicastGroup;
    /**
     * Maps a group status byte to a CSS background color for the "Status in group" cells; a status
     * with no entry here gets no background style.
     */
    private final static Map<Byte, String> GROUP_STATUS_COLORS = new HashMap<>();
    static {
        GROUP_STATUS_COLORS.put(MulticastGroup.MCG_STATUS_UNKNOWN, "#BBBBBB");
        GROUP_STATUS_COLORS.put(MulticastGroup.MCG_STATUS_JOINING, "#FEDF00");
        GROUP_STATUS_COLORS.put(MulticastGroup.MCG_STATUS_JOINED, "#90EE90");
        GROUP_STATUS_COLORS.put(MulticastGroup.MCG_STATUS_LEAVING, "#FE7700");
        GROUP_STATUS_COLORS.put(MulticastGroup.MCG_STATUS_LEFT, "#FE2700");
    }
    
    @FXML
    private Label labelGroupId;
    
    /**
     * Displayed table data
     */
    private final ObservableList<UUEndDevice> data = FXCollections.observableArrayList();

    /**
     * End Devices table
     */
    @FXML
    private TableView<UUEndDevice> tableView;
    
    /**
     * Set of currently Selected devices
     */
    private Set<UUEndDevice> selectedDevices;

    /**
     * The set of ticked devices starts empty and is filled only by check box actions.
     */
    public MulticastGroupViewController(DevicesController devicesController, 
                                        MessageController messageController, 
                                        CommandStatusReceiver commandStatusReceiver, 
                                        MulticastGroup multicastGroup) {
        super(devicesController, messageController, commandStatusReceiver);
        this.multicastGroup = multicastGroup;
        this.selectedDevices = new HashSet<>();
    }

    public void initialize() {
        labelGroupId.setText(Integer.toString(multicastGroup.getGroupId()));
        
        // Drops any columns declared in the FXML so that only the columns built below are shown.
        tableView.getColumns().clear();
        
        TableColumn<UUEndDevice, Integer> idxCol = DevicesViewController.createIdxCol(tableView, 0.05);
        TableColumn<UUEndDevice, String> deviceCol = DevicesViewController.createNameCol(tableView, 0.30);
        TableColumn<UUEndDevice, Byte> statusCol = DevicesViewController.createStatusCol(tableView, 0.10);
        TableColumn<UUEndDevice, Long> uplinksCol = DevicesViewController.createUplinksCol(tableView, 0.075);
        TableColumn<UUEndDevice, Date> lastActivityCol = DevicesViewController.createLastActivityCol(tableView,0.125);
        TableColumn<UUEndDevice, Integer> groupStatus = new TableColumn<>("Status in group");
        groupStatus.prefWidthProperty().bind(tableView.widthProperty().multiply(0.20));
        groupStatus.setSortable(true);
        groupStatus.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<UUEndDevice, Integer>, ObservableValue<Integer>>() {

            @Override
            public ObservableValue<Integer> call(TableColumn.CellDataFeatures<UUEndDevice, Integer> param) {
                // Looks up the row's device in the group's device-to-status map; a missing device
                // gives a null value, which leaves the cell empty.
                Byte status = MulticastGroupViewController.this.multicastGroup.getDevices().get(param.getValue());
                if (status != null) {
                    // Boxes the status byte as an Integer, so sorting this column orders rows by
                    // numeric status code.
                    return new SimpleIntegerProperty(status.byteValue()).asObject();
                } else {
                    return null;
                }
            }
        });
        groupStatus.setCellFactory(column -> {
            return new TableCell<UUEndDevice, Integer>() {
                @Override
                protected void updateItem(Integer item, boolean empty) {
                    super.updateItem(item, empty);
                    // Cells are reused across rows, so text and style are reset in every other
                    // branch; otherwise a recycled cell would keep the previous row's color.
                    if (item != null && !empty) {
                        setText(MulticastGroup.getNameForStatus(item.byteValue()));
                        String color = GROUP_STATUS_COLORS.get(item.byteValue());
                        if (color != null) {
                            setStyle("-fx-background-color:" + color);
                        } else {
                            setStyle("");
                        }
                    } else {
                        setText(null);
                        setStyle("");
                    }
                }
            };
        });
               
        // The value of this column is the row's device itself, wrapped read-only, so the check box
        // cell knows which device it stands for.
        final TableColumn<UUEndDevice, UUEndDevice> selectColumn = TableUtils.column("", ReadOnlyObjectWrapper::new, 60.0);
        selectColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.15));
        selectColumn.setSortable(false);
        selectColumn.setCellFactory(col -> {
            // Each cell owns a single CheckBox for its lifetime and may show different devices
            // over time, so `updateItem` re-reads the ticked state from `selectedDevices` on every
            // update.
            CheckBox cb = new CheckBox();
            TableCell<UUEndDevice, UUEndDevice> cell = new TableCell<UUEndDevice, UUEndDevice>() {
                @Override
                public void updateItem(UUEndDevice ed, boolean empty) {
                    super.updateItem(ed, empty);
                    if (empty) {
                        setGraphic(null);
                    } else {
                        cb.setSelected(MulticastGroupViewController.this.selectedDevices.contains(ed));
                        setGraphic(cb);
                    }
                }
            };
            // Keep the set of selected devices in sync with the check box
            cb.setOnAction(e -> endDeviceItemSelected(cell.getItem(), cb.isSelected()));
            return cell;
        });
            
        // The display order differs from the creation order: group status comes right after the
        // name, and the check box column is last.
        tableView.getColumns().addAll(idxCol, deviceCol, groupStatus, statusCol, lastActivityCol, uplinksCol, selectColumn);
        tableView.setItems(data);
        // Fills the table once at startup; later refreshes come through further `reloadView`
        // calls.
        reloadView();
    }  

    public int getMulticastGroupId() {
        return multicastGroup.getGroupId();
    }
    
    /**
     * Returns the parsed UUIDs, or an empty list when the dialog is cancelled. It returns null if
     * any item is not hex or does not decode to exactly `BYTES_FOR_UUID` bytes, so a single bad
     * item discards the whole input.
     */
    private List<byte[]> getDevicesInputDialog(String title) {
        TextInputDialog dialog = new TextInputDialog();
        dialog.setTitle(title);
        dialog.setHeaderText("Type devices UUIDs separated by ','");
       
        List<byte[]> uuids = new LinkedList<>();
        boolean error = false;
        
        Optional<String> result = dialog.showAndWait();
        if (result.isPresent()) {
            // The regex also swallows whitespace around the commas, so "a , b" splits into "a" and
            // "b".
            List<String> items = Arrays.asList(result.get().split("\\s*,\\s*"));
            for (String string : items) {
                // Parse UUID and add to the list
                try {
                    byte[] uuid = DatatypeConverter.parseHexBinary(string);
                    if (uuid.length == PSConstants.BYTES_FOR_UUID) {
                        uuids.add(uuid);
                    } else {
                        error = true;
                    }
                } catch (Exception e) {
                    error = true;
                }
            }
        }
        // An error from any item wins over the UUIDs that parsed successfully.
        if (error) {
            return null;
        }
        return uuids;        
    }
    
    @FXML
    public void btnAddDevicesPressed() {
        // A null result means a format error. An empty list (a cancelled dialog) sends nothing and
        // shows no message.
        List<byte[]> uuids = getDevicesInputDialog("Add Devices to Multicast Group");
        if (uuids != null) {
            // Send devices to add
            if (uuids.size() > 0) {
                HashMap<Integer, List<byte[]>> groups = new HashMap<>();
                // The mask keeps only the low 16 bits of the group id; for example, 0x12345
                // becomes the key 0x2345.
                groups.put((0x0000FFFF & multicastGroup.getGroupId()), uuids);
                // Passing `this` as delegate routes the command's response to
                // `commandReceivedResponse`.
                PSCommandAddDevicesToMulticastGroup cmd = new PSCommandAddDevicesToMulticastGroup(groups, this);
                sendCommandAndUpdateStatusBar(cmd);
            }
        } else {
            displayErrorMessage("Format error", "Devices UUIDs are 32 HEX character long separated by ','");
        }
    }
    
    @FXML
    public void btnRemoveDevicesPressed() {
        List<byte[]> uuids = getDevicesInputDialog("Remove Devices from Multicast Group");
        if (uuids != null) {
            // Send devices to remove
            if (uuids.size() > 0) {
                HashMap<Integer, List<byte[]>> groups = new HashMap<>();
                groups.put((0x0000FFFF & multicastGroup.getGroupId()), uuids);
                PSCommandRemoveDevicesFromMulticastGroup cmd = new PSCommandRemoveDevicesFromMulticastGroup(groups, this);
                sendCommandAndUpdateStatusBar(cmd);
            }
        } else {
            displayErrorMessage("Format error", "Devices UUIDs are 32 HEX character long separated by ','");
        }
    }
    
    /**
     * On failure, shows an alert and updates the status bar; the table itself changes only on the
     * next reload.
     */
    @Override
    public void commandReceivedResponse(PSCommand command) {
        if (command.getResponse().isSuccess()) {
            setStatusBarCommandSuccess(command);
        } else {
            displayErrorMessage("Error", "The command failed");
            setStatusBarCommandFailed(command);
        }
    }
    
    /**
     * Synchronized on this controller together with `doReloadView` and `removeSelectedDevices`,
     * because `doReloadView` replaces the `selectedDevices` set.
     */
    private synchronized void endDeviceItemSelected(UUEndDevice ed, boolean selected) {
        if (selected) {
            selectedDevices.add(ed);
        } else {
            selectedDevices.remove(ed);
        }
    }

    @Override
    public synchronized void doReloadView() {
        // Remembers the highlighted row before `data` is cleared, so it can be selected again
        // afterwards.
        UUEndDevice selectedDevice = tableView.getSelectionModel().getSelectedItem();
        data.clear();

        // The same key set supplies the rows and serves as the filter for ticked devices below.
        Set<UUEndDevice> endDevices = multicastGroup.getDevices().keySet();
        data.addAll(endDevices);

        // Update select devices
        selectedDevices = selectedDevices.stream().filter(ed -> endDevices.contains(ed)).collect(Collectors.toSet());

        // Reload selected device 
        tableView.sort();
        tableView.refresh();
        tableView.getSelectionModel().select(selectedDevice);
        
    }

    /**
     * Needs at least one ticked device. The confirmation dialog shows the count, and only the OK
     * button leads to removal.
     */
    public void btnRemoveSelectedDevicesPressed() {
        // Display confirmation dialog
        if (selectedDevices.size() > 0) {
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            alert.setTitle("Remove Devices");
            alert.setHeaderText("You are about to remove " + selectedDevices.size() + " devices from this group");
            alert.setContentText("Continue?");

            Optional<ButtonType> result = alert.showAndWait();
            if (result.isPresent() && (result.get() == ButtonType.OK)){
                removeSelectedDevices();
            } 
            
        } else {
                displayErrorMessage("No devices selected", "Please select at least one device to remove");
        }
    }

    /**
     * Builds a single-entry map from this group's id to the UUIDs of every ticked device. The
     * ticked set is not cleared here; it shrinks on a later reload once those devices have left
     * the group.
     */
    private synchronized void removeSelectedDevices() {
        Map<Integer, List<byte[]>> multicastGroups = new HashMap<>();
        List<byte[]> devices = selectedDevices.stream()
                .map(ed -> ed.getUuid())
                .collect(Collectors.toList());
        multicastGroups.put(multicastGroup.getGroupId(), devices);
        PSCommandRemoveDevicesFromMulticastGroup cmd = new PSCommandRemoveDevicesFromMulticastGroup(multicastGroups, this);
        sendCommandAndUpdateStatusBar(cmd);
    }
}
