/*
 * Shows stored uplink messages in an eight-column table and lets the user reload, clear or copy
 * them. initialize builds the columns, binds the table to the observable data list and does a
 * first reload. doReloadView refills that list from PSMessageStorage, asking for UPLINKS_IN_LIST
 * entries, while keeping the user's sort and selection. The button handlers clear storage and
 * reload, reload only, or copy every row's text to the system clipboard.
 */
package bratatix.wp.view;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;

import bratatix.utils.view.ColumnFormatter;
import bratatix.utils.view.TableUtils;
import bratatix.wp.controller.PSMessageStorage;
import bratatix.wp.model.messages.PSUplink;

public class UplinksViewController extends RefreshableViewController {
    /**
     * Count passed to PSMessageStorage.getUplinks on each reload.
     */
    private static final int UPLINKS_IN_LIST = 500;

    @FXML private TableView<PSUplink> tableView;

    /**
     * The table observes this list, so doReloadView refills it in place and never sets new items.
     */
    private final ObservableList<PSUplink> data = FXCollections.observableArrayList();


    public void initialize(){
        // Drops any columns declared in the FXML layout so the table holds only the eight built
        // here.
        tableView.getColumns().clear();

        TableColumn<PSUplink,String> idCol = new TableColumn<>("ID");
        TableColumn<PSUplink,String> deviceCol = new TableColumn<>("Device");
        TableColumn<PSUplink,String> dataCol = new TableColumn<>("Data");
        TableColumn<PSUplink,Integer> dataSizeCol = new TableColumn<>("Bytes");
        TableColumn<PSUplink,Integer> rssiCol = new TableColumn<>("RSSI");
        TableColumn<PSUplink,Long> foiCol = new TableColumn<>("Foi");
        TableColumn<PSUplink,String> modeCol = new TableColumn<>("Mode");
        TableColumn<PSUplink,Date> dateCol = new TableColumn<>("Date");

        // Each width tracks the table's width as a fixed fraction, so at 1000 pixels the ID column
        // is 70 pixels and Device 290.
        idCol.prefWidthProperty().bind(tableView.widthProperty().multiply(0.07));
        deviceCol.prefWidthProperty().bind(tableView.widthProperty().multiply(0.29));
        dataCol.prefWidthProperty().bind(tableView.widthProperty().multiply(0.29));
        dataSizeCol.prefWidthProperty().bind(tableView.widthProperty().multiply(0.05));
        rssiCol.prefWidthProperty().bind(tableView.widthProperty().multiply(0.05));
        foiCol.prefWidthProperty().bind(tableView.widthProperty().multiply(0.05));
        modeCol.prefWidthProperty().bind(tableView.widthProperty().multiply(0.10));
        dateCol.prefWidthProperty().bind(tableView.widthProperty().multiply(0.15));

        idCol.setSortable(true);
        deviceCol.setSortable(true);
        dataCol.setSortable(false);
        dataSizeCol.setSortable(false);
        rssiCol.setSortable(true);
        foiCol.setSortable(true);
        modeCol.setSortable(true);
        dateCol.setSortable(true);


        // PropertyValueFactory reads each value by reflection, e.g. "rssi" uses rssiProperty() or
        // getRssi() on PSUplink, so renaming an accessor leaves its column empty.
        idCol.setCellValueFactory(new PropertyValueFactory<PSUplink,String>("applicationId"));
        deviceCol.setCellValueFactory(new PropertyValueFactory<PSUplink,String>("targetName"));
        dataCol.setCellValueFactory(new PropertyValueFactory<PSUplink,String>("applicationDataString"));
        dataSizeCol.setCellValueFactory(new PropertyValueFactory<PSUplink,Integer>("applicationDataSize"));
        rssiCol.setCellValueFactory(new PropertyValueFactory<PSUplink,Integer>("rssi"));
        foiCol.setCellValueFactory(new PropertyValueFactory<PSUplink,Long>("foi"));
        modeCol.setCellValueFactory(new PropertyValueFactory<PSUplink,String>("endpointStr"));
        dateCol.setCellValueFactory(new PropertyValueFactory<PSUplink,Date>("timestamp"));

        // Only the date column gets a custom cell factory, rendering the Date in the shared
        // time-and-date format.
        dateCol.setCellFactory(new ColumnFormatter<PSUplink, Date>(DisplayConstants.SIMPLE_DATE_FORMAT_TIME_DATE));


        tableView.getColumns().addAll(idCol,deviceCol, dataCol, dataSizeCol, rssiCol,foiCol, modeCol, dateCol);
        tableView.setItems(data);

        reloadView();

        tableView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        TableUtils.installCopyPasteHandler(tableView);
    }

    @Override
    public void doReloadView() {
        // Taken before the list is rebuilt, because clearing data drops the selection.
        PSUplink selectedUL = tableView.getSelectionModel().getSelectedItem();

        PSMessageStorage ms = PSMessageStorage.getInstance();
        List<PSUplink> uplinks = ms.getUplinks(UPLINKS_IN_LIST);

        data.clear();
        data.addAll(uplinks);

        // Newest uplinks first
        Collections.reverse(data);
        // Re-sorts the refilled list by the user's chosen sort columns; with none chosen the
        // reversed order stays.
        tableView.sort();
        // Restores the earlier row by equality if it is still among the reloaded uplinks.
        tableView.getSelectionModel().select(selectedUL);
    }

    public void btnClearPressed() {
        PSMessageStorage.getInstance().clearUplinks();
        doReloadView();

    }

    public void btnRefreshPressed() {
        doReloadView();
    }

    public void btnCopyAllPressed() {
        ClipboardContent clipboardContent = new ClipboardContent();
        // One line per row from each uplink's toString, in the table's current order; with no rows
        // the clipboard gets an empty string.
        synchronized (data) {
            String clipStr = "";
            for (PSUplink ul : data) {
                clipStr = clipStr + ul + "\n";
            }
            clipboardContent.putString(clipStr);
        }
        Clipboard.getSystemClipboard().setContent(clipboardContent);

    }
}
