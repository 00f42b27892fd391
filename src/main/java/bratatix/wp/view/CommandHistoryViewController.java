/*
 * Shows the most recent commands from shared message storage in a table. initialize builds the
 * columns, binds them to the commands list and triggers a first reload. doReloadView replaces the
 * list with a fresh snapshot of at most COMMANDS_IN_LIST commands, reverses their storage order,
 * reapplies the table's sort and restores the previous selection.
 */
package bratatix.wp.view;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

import bratatix.utils.view.ColumnFormatter;
import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.controller.PSMessageStorage;
import bratatix.wp.model.messages.pscommands.PSCommand;

public class CommandHistoryViewController extends BaseViewController {
    /**
     * Upper bound requested from storage on each reload, keeping the table at no more than 500
     * rows.
     */
    private static final int COMMANDS_IN_LIST = 500;

    @FXML
    private TableView<PSCommand> tableView;

    private final ObservableList<PSCommand> commands = FXCollections.observableArrayList();
    

    public CommandHistoryViewController(DevicesController devicesController, MessageController messageController, CommandStatusReceiver commandStatusReceiver) {
    	super(devicesController, messageController, commandStatusReceiver);
    }

    public void initialize() {
    	// Drops any columns defined elsewhere, such as in the FXML, so only the columns built here
    	// are shown and a repeated call does not duplicate them.
    	tableView.getColumns().clear();
    	
    	TableColumn<PSCommand, Integer> idCol = new TableColumn<>("ID");
        TableColumn<PSCommand, String> typeCol = new TableColumn<>("Command");
        TableColumn<PSCommand, String> contentCol = new TableColumn<>("Content");
        TableColumn<PSCommand, String> statusCol = new TableColumn<>("Status");
        TableColumn<PSCommand, Date> dateCol = new TableColumn<>("Date");

        idCol.prefWidthProperty().bind(tableView.widthProperty().multiply(0.1));
        typeCol.prefWidthProperty().bind(tableView.widthProperty().multiply(0.25));
        contentCol.prefWidthProperty().bind(tableView.widthProperty().multiply(.3));
        statusCol.prefWidthProperty().bind(tableView.widthProperty().multiply(0.15));
        dateCol.prefWidthProperty().bind(tableView.widthProperty().multiply(0.2));

        idCol.setSortable(true);
        typeCol.setSortable(true);
        contentCol.setSortable(false);
        statusCol.setSortable(false);
        dateCol.setSortable(true);

        idCol.setCellValueFactory(new PropertyValueFactory<>("applicationId"));
        typeCol.setCellValueFactory(new PropertyValueFactory<>("typeString"));
        contentCol.setCellValueFactory(new PropertyValueFactory<>("contentString"));
        statusCol.setCellValueFactory(new PropertyValueFactory<>("statusStr"));
        dateCol.setCellValueFactory(new PropertyValueFactory<>("timestamp"));
        dateCol.setCellFactory(new ColumnFormatter<>(DisplayConstants.SIMPLE_DATE_FORMAT_TIME_DATE));

        tableView.getColumns().addAll(idCol, typeCol, contentCol, statusCol, dateCol);
        tableView.setItems(commands);
        
        reloadView();
    }

    @Override
    public void doReloadView() {
    	// Locks the list so that two reloads cannot interleave their clear and add steps.
    	synchronized (commands) {
	    	// Captured before clearing, because clearing the items drops the selection; select
	    	// later finds the old object in the new list by equals.
	    	PSCommand selectedCmd = tableView.getSelectionModel().getSelectedItem();
	    	
	    	PSMessageStorage ms = PSMessageStorage.getInstance();
	    	List<PSCommand> cmds = ms.getCommands(COMMANDS_IN_LIST);

	    	commands.clear();
	        commands.addAll(cmds);
	        // Reverses the storage order of the snapshot; sort() then reapplies any column sort
	        // the user chose, which overrides this order when one is active.
	        Collections.reverse(commands);
	        tableView.sort();
	        
	        tableView.getSelectionModel().select(selectedCmd);
    	}
    }
}
