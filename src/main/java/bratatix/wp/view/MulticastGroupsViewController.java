/*
 * Lists every multicast group known to the devices controller, with a per-status device count and
 * a Details button that asks the main view controller to open that group's view. It creates a new
 * group locally from a typed id. It imports groups from a JSON file in one of three modes, which
 * become either a set-groups command or an add-devices command, and exports all groups to a file.
 * `doReloadView` rebuilds the table from the controller's current groups, keeping the selected
 * row. Commands are sent with this controller as delegate, so their outcome is reported in
 * `commandReceivedResponse`.
 */
package bratatix.wp.view;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.util.Callback;

import bratatix.utils.view.TableUtils;
import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.model.devices.MulticastGroup;
import bratatix.wp.model.messages.pscommands.PSCommand;
import bratatix.wp.model.messages.pscommands.PSCommandAddDevicesToMulticastGroup;
import bratatix.wp.model.messages.pscommands.PSCommandDelegate;
import bratatix.wp.model.messages.pscommands.PSCommandSetMulticastGroups;
import bratatix.wp.persistence.MulticastGroupJSONParser;
import bratatix.wp.psconnection.PSConstants;

public class MulticastGroupsViewController extends BaseViewController implements PSCommandDelegate {

    @FXML
    private TextField inputNewMulticastGroup;
       
    @FXML
    private TableView<MulticastGroup> tableView;
    
    private MainViewController mainViewController;
    
    private final ObservableList<MulticastGroup> data = FXCollections.observableArrayList();
    
    private Stage mainStage;
    
    /**
     * The three import choices appear in the dialog, and the chosen string is compared with these
     * constants by `equals`, so the text also acts as the selection key.
     */
    private static final String IMPORT_CHOICE_OVERRIDE_ALL = "Override all groups and devices with the contents of this file";
    private static final String IMPORT_CHOICE_OVERRIDE_GROUPS = "Override only groups in this file (keep other groups not in the file as they are)";
    private static final String IMPORT_CHOICE_ADD = "Add devices to existing groups and create new groups if necessary";
    
    public MulticastGroupsViewController(Stage mainStage,
                                         DevicesController devicesController, 
                                         MessageController messageController, 
                                         CommandStatusReceiver commandStatusReceiver, 
                                         MainViewController mainViewController) {
        super(devicesController, messageController, commandStatusReceiver);
        this.mainViewController = mainViewController;
        this.mainStage = mainStage;
    }

    /**
     * Called by FXMLLoader after injection. The columns take 0.10 × 6 + 0.15 = 0.75 of the table
     * width.
     */
    public void initialize() {
        
        tableView.getColumns().clear();
        // Group ID
        TableColumn<MulticastGroup, Integer> idCol = new TableColumn<>("Group ID");
        idCol.prefWidthProperty().bind(tableView.widthProperty().multiply(0.10));
        idCol.setSortable(true);
        // PropertyValueFactory resolves "groupId" by reflection on MulticastGroup, using a
        // `groupIdProperty()` method or a `getGroupId()` getter.
        idCol.setCellValueFactory(new PropertyValueFactory<MulticastGroup, Integer>("groupId"));
        
        
        // Devices count
        TableColumn<MulticastGroup, Integer> countCol = new TableColumn<>("# Devices");
        countCol.prefWidthProperty().bind(tableView.widthProperty().multiply(0.10));
        countCol.setSortable(true);
        // Resolved by reflection in the same way, through the "totalDevices" property name.
        countCol.setCellValueFactory(new PropertyValueFactory<MulticastGroup, Integer>("totalDevices"));
        
        // Edit        
        final TableColumn<MulticastGroup, MulticastGroup> editColumn = TableUtils.column("", ReadOnlyObjectWrapper::new, 60.0);
        editColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.15));
        editColumn.setSortable(false);
        // Each cell owns a single "Details" button, shown only while the cell has a row.
        editColumn.setCellFactory(col -> {
            Button editButton = new Button("Details");
            TableCell<MulticastGroup, MulticastGroup> cell = new TableCell<MulticastGroup, MulticastGroup>() {
                @Override
                public void updateItem(MulticastGroup group, boolean empty) {
                    super.updateItem(group, empty);
                    if (empty) {
                        setGraphic(null);
                    } else {
                        setGraphic(editButton);
                    }
                }
            };
            // The row item is read when the button is clicked rather than when the cell is built,
            // so a reused cell opens the group it currently shows; `showDetails` ignores null.
            editButton.setOnAction(e -> showDetails(cell.getTableRow().getItem()));
            return cell;
        });
        
        // Each column counts the group's devices in one status; there is no column for the left
        // status.
        TableColumn<MulticastGroup, Long> joinedCol = createStatusCountCol("Joined", tableView, 0.10, MulticastGroup.MCG_STATUS_JOINED);
        TableColumn<MulticastGroup, Long> joiningCol = createStatusCountCol("Joining", tableView, 0.10, MulticastGroup.MCG_STATUS_JOINING);
        TableColumn<MulticastGroup, Long> leavingCol = createStatusCountCol("Leaving", tableView, 0.10, MulticastGroup.MCG_STATUS_LEAVING);
        TableColumn<MulticastGroup, Long> unknownCol = createStatusCountCol("Unknown", tableView, 0.10, MulticastGroup.MCG_STATUS_UNKNOWN);

        tableView.getColumns().addAll(idCol, countCol, joinedCol, joiningCol, leavingCol, unknownCol, editColumn);
        tableView.setItems(data);
    }
    
    @Override
    public void doReloadView() {
        // Keep current selection
        MulticastGroup selectedGroup = tableView.getSelectionModel().getSelectedItem();
        data.clear();
        data.addAll(devicesController.getMulticastGroups().values());
        tableView.refresh();
        // Restores the row that was selected before the rebuild.
        tableView.getSelectionModel().select(selectedGroup);
    }
        
    @FXML
    public void btnAddMulticastGroupPressed() {
        int groupId = -1;
        boolean error = false;
        try {
           // A non-numeric text throws NumberFormatException, which the generic catch turns into
           // an error.
           groupId = Integer.parseInt(inputNewMulticastGroup.getText());
            if (groupId < PSConstants.MULTICAST_GROUP_ID_MIN_VALUE || groupId > PSConstants.MULTICAST_GROUP_ID_MAX_VALUE) {
                error = true;
            }   
            if (devicesController.multicastGroupExists(groupId)) {
                error = true;
            }
        } catch (Exception e) {
            error = true;
        }
        // The extra `groupId >= 0` check means a negative id is never added, whatever the min and
        // max bounds allow.
        if (!error && groupId >= 0) {
            MulticastGroup mcg = new MulticastGroup(groupId);
            error = !devicesController.addMulticastGroup(mcg);
        }
        setTextFieldHasError(inputNewMulticastGroup, error);
    }
    
    public void btnImportMulticastGroupsPressed() {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Open Multicast Groups File");
        File selectedFile = fileChooser.showOpenDialog(mainStage);
        if (selectedFile != null) {
            try {
                InputStream is = new FileInputStream(selectedFile);
                // The parser yields a map from group id to a list of device UUID bytes.
                // IOException and IllegalArgumentException both end in the "Error parsing file"
                // message.
                Map<Integer, List<byte[]>> groups = MulticastGroupJSONParser.parseJSON(new InputStreamReader(is));
                is.close();
                // Create dialog for action to do to import the groups
                List<String> choices = new ArrayList<String>();
                choices.add(IMPORT_CHOICE_OVERRIDE_ALL);
                choices.add(IMPORT_CHOICE_OVERRIDE_GROUPS);
                choices.add(IMPORT_CHOICE_ADD);

                // "Add" is the preselected choice.
                ChoiceDialog<String> dialog = new ChoiceDialog<>(IMPORT_CHOICE_ADD, choices);
                dialog.setTitle("Import Multicast Groups");
                dialog.setHeaderText("Choose how to import multicast groups");
                dialog.setContentText("The file contains " + groups.size()+ " multicast groups. Please select how to import them:\n");
                Optional<String> result = dialog.showAndWait();
                if (result.isPresent()) {
                    // Based on the result groups must be converted in `PSCommandSetMulticastGroups` or in `PSCommandAddDevicesToMulticastGroup`
                    PSCommandSetMulticastGroups setMulticastGroupsCommand = null;
                    // Override all: the file's groups alone are sent as the full set.
                    if (result.get().equals(IMPORT_CHOICE_OVERRIDE_ALL)) {
                        setMulticastGroupsCommand = new PSCommandSetMulticastGroups(groups, this);
                    } else if (result.get().equals(IMPORT_CHOICE_ADD)) {
                        // Add mode sends its command directly and leaves
                        // `setMulticastGroupsCommand` null.
                        sendCommandAndUpdateStatusBar(new PSCommandAddDevicesToMulticastGroup(groups, this));
                    } else if (result.get().equals(IMPORT_CHOICE_OVERRIDE_GROUPS)) {
                        // Get current multicast groups and add groups not set in the imported file
                        Map<Integer, MulticastGroup> currentGroups = devicesController.getMulticastGroups();
                        for (Map.Entry<Integer, MulticastGroup> entry : currentGroups.entrySet()) {
                            if (!groups.containsKey(entry.getKey())) {
                                List<byte[]> groupDevices = entry.getValue().getDevices().keySet().stream().map(dev -> dev.getUuid()).collect(Collectors.toList());
                                groups.put(entry.getKey(), groupDevices);
                            }
                        }
                        setMulticastGroupsCommand = new PSCommandSetMulticastGroups(groups, this);
                    }
                    // Stays null in add mode and when no choice matched.
                    if (setMulticastGroupsCommand != null) {
                        sendCommandAndUpdateStatusBar(setMulticastGroupsCommand);
                    }
                }
  
            } catch (IOException | IllegalArgumentException e) {
                displayErrorMessage("Error parsing file", "Make sure you are trying to open a valid Multicast Groups File.");
            }
        }
    }
    
 
    
    /**
     * Writes every current group to the path picked in the save dialog; an IOException shows its
     * message in an error dialog.
     */
    public void btnExportMulticastGroupsPressed() {
        FileChooser fileChooser = new FileChooser();
        File file = fileChooser.showSaveDialog(mainStage);
        if (file != null) {
            try {
                MulticastGroupJSONParser.multicastGroupsToFile(devicesController.getMulticastGroups().values(), file.getAbsolutePath());
            } catch (IOException e) {
                displayErrorMessage("Error saving file", e.getMessage());
            }
        }
        
    }
    
    
    /**
     * Runs the same reload path that the periodic refresh uses.
     */
    public void btnRefreshPressed() {
        reloadView();
    }
    
    public void showDetails(MulticastGroup mcg) {
        if (mcg != null) {
            mainViewController.displayMulticastGroupView(mcg);
        }
    }
    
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
     * Cell values are counts of the group's devices in `status`, boxed as Long so the column sorts
     * numerically; `widthProperty` is a fraction of the table width.
     */
    public static TableColumn<MulticastGroup, Long> createStatusCountCol(String name, TableView<MulticastGroup> tableView, double widthProperty, byte status) {
        TableColumn<MulticastGroup, Long> statusCol = new TableColumn<>(name);
        statusCol.prefWidthProperty().bind(tableView.widthProperty().multiply(widthProperty));
        statusCol.setSortable(true);
        statusCol.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<MulticastGroup, Long>, ObservableValue<Long>>() {
            @Override
            public ObservableValue<Long> call(TableColumn.CellDataFeatures<MulticastGroup, Long> p) {
                return new ReadOnlyObjectWrapper<>(Long.valueOf(p.getValue().getStatusCount(status)));
            }           
        });
        return statusCol;
    }
}
