/*
 * Shows the known end devices in a table with summary count labels, and opens a device's detail
 * view from each row's button. initialize builds the columns and binds the table to the observable
 * data list once. doReloadView later rebuilds that list from DevicesStorage and refreshes the
 * counts from PSMessageStorage. The public static column builders keep no instance state and need
 * the table only to size each column against its width.
 */
package bratatix.wp.view;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

import bratatix.utils.view.ColumnFormatter;
import bratatix.utils.view.TableUtils;
import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.controller.PSMessageStorage;
import bratatix.wp.model.devices.DevicesStorage;
import bratatix.wp.model.devices.UUEndDevice;

/**
 * Column widths are fractions of the table width, e.g. 0.2 on a 1000 px table gives 200 px.
 */
public class DevicesViewController extends BaseViewController {

  /**
   * Shared singleton that supplies the uplink and downlink totals shown in the labels.
   */
  private PSMessageStorage messageStorage;
  /**
   * Used only to switch to the per-device detail view.
   */
  private MainViewController mainViewController;

  // UI controls
  @FXML
  private Label labelEDCount, labelEDsRegistered, labelEDsConnected, labelUplinksCount, labelDownlinksCount, labelLastChannel;
  @FXML
  private TableView<UUEndDevice> tableView;

  /**
   * Bound to the table once in initialize; reloads change this list in place, so the table follows
   * without being rebound.
   */
  private final ObservableList<UUEndDevice> data = FXCollections.observableArrayList();
  // Background color of the status cell, keyed by device status code
  public static final Map<Byte, String> DEVICE_STATUS_COLORS = new HashMap<>();
  static {
    DEVICE_STATUS_COLORS.put(UUEndDevice.STATUS_CONNECTED, "#71A1F0");
    DEVICE_STATUS_COLORS.put(UUEndDevice.STATUS_REGISTERING, "#FEDF00");
    DEVICE_STATUS_COLORS.put(UUEndDevice.STATUS_DISCONNECTED, "#FFBE92");
    DEVICE_STATUS_COLORS.put(UUEndDevice.STATUS_NONE, "#BBBBBB");
    DEVICE_STATUS_COLORS.put(UUEndDevice.STATUS_INACTIVE, "#BBBBBB");
    DEVICE_STATUS_COLORS.put(UUEndDevice.STATUS_NOT_PROVISIONED, "#FF6600");
    DEVICE_STATUS_COLORS.put(UUEndDevice.STATUS_NOT_FOUND, "#FF6600");
    DEVICE_STATUS_COLORS.put(UUEndDevice.STATUS_REGISTERED, "#90EE90");
    DEVICE_STATUS_COLORS.put(UUEndDevice.STATUS_REJECTED, "#CC00CC");
    DEVICE_STATUS_COLORS.put(UUEndDevice.STATUS_UNDEFINED, "#F0833E");
  }

  /**
   * Stores the main view so that row buttons can navigate.
   */
  public DevicesViewController(DevicesController devicesController, MessageController messageController,
      CommandStatusReceiver commandStatusReceiver, MainViewController mainViewController) {
    super(devicesController, messageController, commandStatusReceiver);
    messageStorage = PSMessageStorage.getInstance();
    this.mainViewController = mainViewController;
  }

  /**
   * Runs after the FXML fields are injected, since it uses tableView. Any columns declared in the
   * FXML are removed so the table holds only the columns built here.
   */
  public void initialize() {
    tableView.getColumns().clear();

    TableColumn<UUEndDevice, Integer> idxCol = createIdxCol(tableView, 0.05);

    TableColumn<UUEndDevice, String> deviceCol = createNameCol(tableView, 0.2);
    TableColumn<UUEndDevice, Byte> statusCol = createStatusCol(tableView, 0.1);
    TableColumn<UUEndDevice, Long> uplinksCol = createUplinksCol(tableView, 0.125);
    TableColumn<UUEndDevice, Long> downlinksCol = createDownlinksCol(tableView, 0.125);
    TableColumn<UUEndDevice, Date> dateCol = createDateCreatedCol(tableView, 0.15);
    TableColumn<UUEndDevice, Short> ulRssiCol = createUlRssiCol(tableView, 0.125);
    TableColumn<UUEndDevice, String> endDeviceTypeCol = createEndDeviceTypeCol(tableView, 0.10);

    // The column's value type is the device itself, so each cell's item is the row's device for
    // the Details button to pass on.
    TableColumn<UUEndDevice, UUEndDevice> editColumn = TableUtils.column("", ReadOnlyObjectWrapper::new, 60.0);
    editColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.10));
    editColumn.setSortable(false);
    editColumn.setCellFactory((col) -> {
      // One button per cell. Cells are recycled across rows, so the button is created once and
      // only shown or hidden in updateItem.
      Button editButton = new Button("Details");
      TableCell<UUEndDevice, UUEndDevice> cell = new TableCell<UUEndDevice, UUEndDevice>() {
        @Override
        public void updateItem(UUEndDevice t, boolean empty) {
          super.updateItem(t, empty);
          // Empty rows below the data would otherwise keep showing a button left over from a
          // previous row.
          if (empty) {
            setGraphic(null);
          } else {
            setGraphic(editButton);
          }
        }
      };
      // Reads the cell's item when clicked, not when the cell is created, so a recycled cell opens
      // the device it currently shows.
      editButton.setOnAction(e -> showUuedDetailView(cell.getItem()));
      return cell;
    });

    // The order here, not the order of creation above, sets the left-to-right layout. Device Type
    // therefore sits second.
    tableView.getColumns().addAll(idxCol, endDeviceTypeCol, deviceCol, statusCol, dateCol, ulRssiCol, uplinksCol, downlinksCol, editColumn);
    tableView.setItems(data);

    // Hands off to the inherited reloadView only after the columns and items are in place.
    reloadView();
  }

  public void showUuedDetailView(UUEndDevice uued) {
    mainViewController.displayEndDeviceView(uued);
  }

  @Override
  public void doReloadView() {
    // Captured before data.clear(), which drops the selection, so it can be restored after the
    // list is rebuilt.
    UUEndDevice selectedDevice = tableView.getSelectionModel().getSelectedItem();

    labelUplinksCount.setText(Long.toString(messageStorage.getUplinksCount()));
    labelDownlinksCount.setText(Long.toString(messageStorage.getDownlinksCount()));

    labelEDCount.setText(Long.toString(DevicesStorage.getInstance().getDevices().size()));
    // Each count scans the whole device collection again, comparing the status byte with one
    // status constant.
    long connectedCount = DevicesStorage.getInstance().getDevices().stream().filter(ed -> ed.getStatus() == UUEndDevice.STATUS_CONNECTED).count();
    labelEDsConnected.setText(Long.toString(connectedCount));
    long registeredCount = DevicesStorage.getInstance().getDevices().stream().filter(ed -> ed.getStatus() == UUEndDevice.STATUS_REGISTERED).count();
    labelEDsRegistered.setText(Long.toString(registeredCount));

    // Rebuilt from scratch on every reload, so devices removed from storage also leave the table.
    data.clear();
    for (UUEndDevice uuEndDevice : DevicesStorage.getInstance().getDevices()) {
      data.add(uuEndDevice);
    }
    // The list is refilled in storage order, so the user's chosen column sort has to be applied
    // again.
    tableView.sort();
    // Forces cells to redraw values that changed inside device objects already in the list.
    tableView.refresh();

    // Restores the selection by object identity, so a device still in storage stays highlighted.
    tableView.getSelectionModel().select(selectedDevice);

  }

  /**
   * Calls doReloadView directly, not through the inherited reloadView.
   */
  public void btnRefreshPressed() {
    doReloadView();
  }

  public static TableColumn<UUEndDevice, Byte> createStatusCol(TableView<UUEndDevice> tableView, double widthProperty) {
    TableColumn<UUEndDevice, Byte> statusCol = new TableColumn<>("Status");
    statusCol.prefWidthProperty().bind(tableView.widthProperty().multiply(widthProperty));
    statusCol.setSortable(true);
    // PropertyValueFactory finds the value by reflection from the property name "status". Renaming
    // the getter or property would leave the cells empty.
    statusCol.setCellValueFactory(new PropertyValueFactory<>("status"));
    statusCol.setCellFactory(column -> new TableCell<UUEndDevice, Byte>() {
      @Override
      protected void updateItem(Byte item, boolean empty) {
        super.updateItem(item, empty);
        // Cells are reused, so both text and style must be reset. Otherwise a blank row would keep
        // the last status color.
        if (item == null || empty) {
          setText(null);
          setStyle("");
        } else {
          // Shows the readable status name. The raw byte stays the column value, so sorting
          // follows the numeric status codes.
          setText(UUEndDevice.getStringForStatus(item));
          // A status code missing from DEVICE_STATUS_COLORS returns null here and falls through to
          // a cleared style.
          String color = DEVICE_STATUS_COLORS.get(item);
          if (color != null) {
            setStyle("-fx-background-color:" + color);
          } else {
            setStyle("");
          }
        }
      }
    });

    return statusCol;
  }

  public static TableColumn<UUEndDevice, Integer> createIdxCol(TableView<UUEndDevice> tableView, double widthProperty) {
    TableColumn<UUEndDevice, Integer> idxCol = new TableColumn<>("#");
    idxCol.prefWidthProperty().bind(tableView.widthProperty().multiply(widthProperty));
    idxCol.setSortable(true);
    // Reads the device's "idx" property, so this column shows the device's stored index, not its
    // row position.
    idxCol.setCellValueFactory(new PropertyValueFactory<>("idx"));
    return idxCol;
  }

  public static TableColumn<UUEndDevice, String> createNameCol(TableView<UUEndDevice> tableView, double widthProperty) {
    TableColumn<UUEndDevice, String> deviceCol = new TableColumn<>("UE IMSI");
    deviceCol.prefWidthProperty().bind(tableView.widthProperty().multiply(widthProperty));
    deviceCol.setSortable(true);
    deviceCol.setCellValueFactory(new PropertyValueFactory<>("name"));
    return deviceCol;
  }

  public static TableColumn<UUEndDevice, Long> createUplinksCol(TableView<UUEndDevice> tableView, double widthProperty) {
    TableColumn<UUEndDevice, Long> uplinksCol = new TableColumn<>("UL Bytes");
    uplinksCol.prefWidthProperty().bind(tableView.widthProperty().multiply(widthProperty));
    uplinksCol.setSortable(true);
    uplinksCol.setCellValueFactory(new PropertyValueFactory<>("uplinksCounter"));
    return uplinksCol;
  }

  public static TableColumn<UUEndDevice, Long> createDownlinksCol(TableView<UUEndDevice> tableView, double widthProperty) {
    TableColumn<UUEndDevice, Long> downlinksCol = new TableColumn<>("DL Bytes");
    downlinksCol.prefWidthProperty().bind(tableView.widthProperty().multiply(widthProperty));
    downlinksCol.setSortable(true);
    downlinksCol.setCellValueFactory(new PropertyValueFactory<>("downlinksCounter"));
    return downlinksCol;
  }

  public static TableColumn<UUEndDevice, Date> createDateCreatedCol(TableView<UUEndDevice> tableView, double widthProperty) {
    TableColumn<UUEndDevice, Date> dateCol = new TableColumn<>("Last Updated");
    dateCol.prefWidthProperty().bind(tableView.widthProperty().multiply(widthProperty));
    dateCol.setSortable(true);
    // Reads the "dateAdded" property although the header says Last Updated.
    dateCol.setCellValueFactory(new PropertyValueFactory<>("dateAdded"));
    // Formats with the shared pattern HH:mm:ss yyyy-MM-dd: time first, then date.
    dateCol.setCellFactory(new ColumnFormatter<>(DisplayConstants.SIMPLE_DATE_FORMAT_TIME_DATE));
    return dateCol;
  }

  public static TableColumn<UUEndDevice, Short> createRegRssiCol(TableView<UUEndDevice> tableView, double widthProperty) {
    TableColumn<UUEndDevice, Short> regRssiCol = new TableColumn<>("Reg RSSI");
    regRssiCol.prefWidthProperty().bind(tableView.widthProperty().multiply(widthProperty));
    regRssiCol.setSortable(true);
    // Not used in initialize; it is available to other callers that build device tables.
    regRssiCol.setCellValueFactory(new PropertyValueFactory<>("registrationRssi"));
    return regRssiCol;
  }

  public static TableColumn<UUEndDevice, Date> createLastUplinkCol(TableView<UUEndDevice> tableView, double widthProperty) {
    TableColumn<UUEndDevice, Date> lastUplinkCol = new TableColumn<>("Last Uplink");
    lastUplinkCol.prefWidthProperty().bind(tableView.widthProperty().multiply(widthProperty));
    lastUplinkCol.setSortable(true);
    lastUplinkCol.setCellValueFactory(new PropertyValueFactory<>("lastUplinkDate"));
    // Uses the same time-then-date pattern as the Last Updated column.
    lastUplinkCol.setCellFactory(new ColumnFormatter<>(DisplayConstants.SIMPLE_DATE_FORMAT_TIME_DATE));
    return lastUplinkCol;
  }

  public static TableColumn<UUEndDevice, Date> createLastActivityCol(TableView<UUEndDevice> tableView, double widthProperty) {
    TableColumn<UUEndDevice, Date> lastUplinkCol = new TableColumn<>("Last Activity");
    lastUplinkCol.prefWidthProperty().bind(tableView.widthProperty().multiply(widthProperty));
    lastUplinkCol.setSortable(true);
    lastUplinkCol.setCellValueFactory(new PropertyValueFactory<>("lastActivity"));
    lastUplinkCol.setCellFactory(new ColumnFormatter<>(DisplayConstants.SIMPLE_DATE_FORMAT_TIME_DATE));
    return lastUplinkCol;
  }

  public static TableColumn<UUEndDevice, Short> createUlRssiCol(TableView<UUEndDevice> tableView, double widthProperty) {
    TableColumn<UUEndDevice, Short> ulRssiCol = new TableColumn<>("UL SNR");
    ulRssiCol.prefWidthProperty().bind(tableView.widthProperty().multiply(widthProperty));
    ulRssiCol.setSortable(true);
    // The value comes from the "lastUplinkRssi" property even though the header reads UL SNR.
    ulRssiCol.setCellValueFactory(new PropertyValueFactory<>("lastUplinkRssi"));
    return ulRssiCol;
  }

  public static TableColumn<UUEndDevice, String> createEndDeviceTypeCol(TableView<UUEndDevice> tableView, double widthProperty) {
    TableColumn<UUEndDevice, String> endDeviceTypeCol = new TableColumn<>("Device Type");
    endDeviceTypeCol.prefWidthProperty().bind(tableView.widthProperty().multiply(widthProperty));
    endDeviceTypeCol.setSortable(true);
    // Reads the "endDeviceType" property as a String and shows it without formatting.
    endDeviceTypeCol.setCellValueFactory(new PropertyValueFactory<>("endDeviceType"));
    return endDeviceTypeCol;
  }

  public static TableColumn<UUEndDevice, String> createFirmwareVersionCol(TableView<UUEndDevice> tableView, double widthProperty) {
    TableColumn<UUEndDevice, String> firmwareVersionCol = new TableColumn<>("Firmware Version");
    firmwareVersionCol.prefWidthProperty().bind(tableView.widthProperty().multiply(widthProperty));
    firmwareVersionCol.setSortable(true);
    firmwareVersionCol.setCellValueFactory(new PropertyValueFactory<>("firmwareVersion"));
    return firmwareVersionCol;
  }

  public static TableColumn<UUEndDevice, Long> createJoinFoiCol(TableView<UUEndDevice> tableView, double widthProperty) {
    TableColumn<UUEndDevice, Long> joinFoiCol = new TableColumn<>("joinFoi");
    joinFoiCol.prefWidthProperty().bind(tableView.widthProperty().multiply(widthProperty));
    joinFoiCol.setSortable(true);
    // Both the header and the property name are "joinFoi", used exactly as written.
    joinFoiCol.setCellValueFactory(new PropertyValueFactory<>("joinFoi"));
    return joinFoiCol;
  }
}
