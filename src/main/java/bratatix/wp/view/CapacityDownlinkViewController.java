/*
 * Manages downlink capacity tests shown in a table. Tests are created from the form fields through
 * MessageCapacityTestFactory, imported from or exported to JSON files, and started or stopped per
 * row. The observable capacityTests list is the table's item list, so added tests appear at once.
 * Each started test runs as a Runnable on its own thread, and the table shows new running state
 * and counters when doReloadView refreshes it.
 */
package bratatix.wp.view;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import bratatix.utils.view.TableUtils;
import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.model.capacity.MessageCapacityTest;
import bratatix.wp.model.capacity.MessageCapacityTestFactory;
import bratatix.wp.model.devices.DevicesStorage;
import bratatix.wp.model.devices.UUEndDevice;
import bratatix.wp.persistence.MessageCapacityTestJSONParser;
import bratatix.wp.model.capacity.UplinkCapacitySample;

public class CapacityDownlinkViewController extends BaseViewController {

	@FXML
	private TableView<MessageCapacityTest> tableView;
	@FXML
	private TextField textFieldInterval;
	@FXML
	private TextField textFieldDataSize;
	@FXML
	private ChoiceBox<String> choiceBoxChannel;
	@FXML
	private ChoiceBox<UUEndDevice> choiceBoxEndDevice;
	@FXML
	private TextField textFieldTotalMessages;

	/**
	 * Backing list for the table; every action here either reads it or appends to it.
	 */
	private final ObservableList<MessageCapacityTest> capacityTests = FXCollections.observableArrayList();
	/**
	 * Keeps one button per test so that a row's button survives cell reuse; it is filled lazily by
	 * the start/stop cell.
	 */
	private final Map<MessageCapacityTest, Button>    startStopButtons = new HashMap<>();


	private Stage mainStage;

	public CapacityDownlinkViewController(Stage mainStage, DevicesController devicesController,
			MessageController messageController, CommandStatusReceiver commandStatusReceiver) {
		super(devicesController, messageController, commandStatusReceiver);
		this.mainStage = mainStage;
	}

	@Override
	public void doReloadView() {
		// Update the end device list

		this.tableView.refresh();

		Collection<UUEndDevice> collection = DevicesStorage.getInstance().getDevices();
		// Only the count is compared, so the choice list is rebuilt when devices are added or
		// removed, not when one replaces another at an equal count.
		if(this.choiceBoxEndDevice.getItems().size() != collection.size()) {
			this.choiceBoxEndDevice.getItems().clear();
			this.choiceBoxEndDevice.getItems().addAll(collection);
		}
	}

	public void btnImportPressed() {

		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle("Open Multicast Groups File");

		File selectedFile = fileChooser.showOpenDialog(this.mainStage);

		if (selectedFile != null) {

			try {
				InputStream is = new FileInputStream(selectedFile);
				// Parsed tests are appended to the existing ones rather than replacing them; this
				// local list shadows the field.
				List<MessageCapacityTest> capacityTests = MessageCapacityTestJSONParser
						.parseJSON(new InputStreamReader(is), this.messageController, this.devicesController);
				is.close();
				this.capacityTests.addAll(capacityTests);
			} catch (Exception e) {
				// Any failure, from opening the file to parsing it, ends up in this dialog, with
				// the exception text added when there is one.
				StringBuilder errMsg = new StringBuilder("Make sure you are trying to open a valid Capacity Tests File.");
				if (e.getMessage() != null) {
					errMsg.append("\nError: "); errMsg.append(e.getMessage());
				}
				this.displayErrorMessage("Error parsing file", errMsg.toString());
			}

		}
	}

	public void btnExportPressed() {
		FileChooser fileChooser = new FileChooser();

		File file = fileChooser.showSaveDialog(this.mainStage);
		if (file != null) {
			try {
				// Writes every test in the list, running or not; only an IOException is reported.
				MessageCapacityTestJSONParser.capacityTestsToFile(this.capacityTests, file.getAbsolutePath());
			} catch (IOException e) {
				this.displayErrorMessage("Error saving file", e.getMessage());
			}
		}
	}

	public void btnStopAllPressed() {
		// Calls stop on every listed test, whether it is running or not.
		for(MessageCapacityTest mct : this.capacityTests) {
			mct.stop();
		}
	}

	public void btnCreatePressed() {

		// No selection gives index -1, which is passed to the factory unchanged.
		int selectedChannelIdx = choiceBoxChannel.getSelectionModel().getSelectedIndex();
		Integer interval = validateAndGetIntegerTextFieldMinMax(textFieldInterval,MessageCapacityTest.MIN_INTERVAL_MILLIS,Integer.MAX_VALUE);
		// Data channels need room for the fixed non-payload part, so their size floor is
		// NON_PAYLOAD_BYTES; other channels allow 0. The ceiling is 4096 bytes for every channel.
		int minDataSize = (selectedChannelIdx == MessageCapacityTest.CHANNEL_DATA_ACK || selectedChannelIdx == MessageCapacityTest.CHANNEL_DATA_UNACK) ? UplinkCapacitySample.NON_PAYLOAD_BYTES : 0;
		Integer dataSize = validateAndGetIntegerTextFieldMinMax(textFieldDataSize,minDataSize,4096);
		Integer totalMsg = validateAndGetIntegerTextFieldMinMax(textFieldTotalMessages,0,Integer.MAX_VALUE);
		UUEndDevice ed = choiceBoxEndDevice.getValue();

		// Only interval and data size gate creation; a rejected message count (null) and an
		// unselected device are passed to the factory as they are.
		if (interval != null && dataSize != null) {

			MessageCapacityTest mcTest = MessageCapacityTestFactory.createTest(interval, dataSize, ed,
					selectedChannelIdx, this.messageController, this.devicesController, totalMsg);
			this.capacityTests.add(mcTest);
		}
	}

	// FXML
	//------------------------------------------------------------------

	public void initialize() {

		// Drops any columns declared in the FXML so that only the columns built below appear.
		this.tableView.getColumns().clear();

		TableColumn<MessageCapacityTest, UUEndDevice> deviceCol = new TableColumn<>("Device");
		deviceCol.prefWidthProperty().bind(this.tableView.widthProperty().multiply(0.25));
		deviceCol.setSortable(true);
		// PropertyValueFactory looks up the named property on MessageCapacityTest by reflection;
		// "endDevice" resolves through an endDeviceProperty or getEndDevice method.
		deviceCol.setCellValueFactory(new PropertyValueFactory<>("endDevice"));

		TableColumn<MessageCapacityTest, Integer> dataSizeCol = new TableColumn<>("Data Size");
		dataSizeCol.prefWidthProperty().bind(this.tableView.widthProperty().multiply(0.1));
		dataSizeCol.setSortable(true);
		dataSizeCol.setCellValueFactory(new PropertyValueFactory<>("dataSize"));

		TableColumn<MessageCapacityTest, String> channelCol = new TableColumn<>("Channel");
		channelCol.prefWidthProperty().bind(this.tableView.widthProperty().multiply(0.1));
		channelCol.setSortable(true);
		channelCol.setCellValueFactory(new PropertyValueFactory<>("channelName"));

		TableColumn<MessageCapacityTest, Integer> frequencyCol = new TableColumn<>("Interval (ms)");
		frequencyCol.prefWidthProperty().bind(this.tableView.widthProperty().multiply(0.1));
		frequencyCol.setSortable(true);
		frequencyCol.setCellValueFactory(new PropertyValueFactory<>("frequencyCol"));

		TableColumn<MessageCapacityTest, Boolean> statusCol = new TableColumn<>("Running");
		statusCol.prefWidthProperty().bind(this.tableView.widthProperty().multiply(0.1));
		statusCol.setSortable(true);
		statusCol.setCellValueFactory(new PropertyValueFactory<>("running"));

		TableColumn<MessageCapacityTest, Long> totalCol = new TableColumn<>("Sent");
		totalCol.prefWidthProperty().bind(this.tableView.widthProperty().multiply(0.1));
		totalCol.setSortable(true);
		totalCol.setCellValueFactory(new PropertyValueFactory<>("counter"));

		TableColumn<MessageCapacityTest,MessageCapacityTest> startStopColumn =
				TableUtils.column("", ReadOnlyObjectWrapper::new, 60);
		startStopColumn.prefWidthProperty().bind(this.tableView.widthProperty().multiply(0.1));
		startStopColumn.setSortable(false);
		startStopColumn.setCellFactory(col -> new TableCell<MessageCapacityTest,MessageCapacityTest>() {
			@Override
			public void updateItem(MessageCapacityTest mct, boolean empty) {
				super.updateItem(mct,empty);
				// A test keeps the same button across refreshes; its label follows isRunning at
				// the moment the cell updates, so it changes only on the next refresh.
				Button startStopButton = startStopButtons.get(mct);
				if(startStopButton == null) {
					startStopButton = new Button();
					startStopButtons.put(mct, startStopButton);
				}
				if(empty) {
					setGraphic(null);
				} else {
					if(mct.isRunning()) {
						startStopButton.setText("STOP");
					} else {
						startStopButton.setText("START");
					}
					// The handler is replaced on each update so that it targets the row's current
					// test.
					startStopButton.setOnMousePressed(e -> toggleMessageCapacityTest(mct));
					setGraphic(startStopButton);
				}
			}
		});

		this.tableView.getColumns().addAll(deviceCol, dataSizeCol, channelCol, statusCol, totalCol, startStopColumn);
		this.tableView.setItems(capacityTests);

		// The choice box order matches CHANNEL_NAMES, so btnCreatePressed uses the selected index
		// directly as the channel constant.
		this.choiceBoxChannel.getItems().addAll(MessageCapacityTest.CHANNEL_NAMES);
	}

	// Actions (other than the ones FXML related)
	//------------------------------------------------------------------

	public void toggleMessageCapacityTest(MessageCapacityTest mct) {
		// Starting runs the test on a new thread so the FX thread stays free; stopping goes
		// through the test's own stop method.
		if(mct.isRunning()) {
			mct.stop();
		} else {
			Thread t = new Thread(mct);
			t.start();
		}
	}


}
