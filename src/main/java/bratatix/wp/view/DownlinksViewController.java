/*
 * JavaFX controller for a view that builds and sends downlinks and lists recent ones. A send
 * starts in a button handler, which picks the endpoint and the payload: hex typed by the user, an
 * encoded AT command, or a firmware file. validateAndSendDownlink then resolves the target from
 * the multicast, all-devices and device-list checkboxes, or else the device combo box. It turns
 * the payload and target into PSDownlink objects and passes them to messageController, or shows
 * every error in one alert. The table mirrors PSMessageStorage through doReloadView, and comboEds
 * must stay in step with the combo items so a selected index finds its device.
 */
package bratatix.wp.view;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.layout.Pane;
import javafx.stage.FileChooser;

import org.controlsfx.control.textfield.TextFields;

import bratatix.utils.DatatypeConverter;
import bratatix.utils.view.ColumnFormatter;
import bratatix.utils.view.InputHistoryHandler;
import bratatix.utils.view.TableUtils;
import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.controller.PSMessageStorage;
import bratatix.wp.model.devices.DevicesStorage;
import bratatix.wp.model.devices.UUEndDevice;
import bratatix.wp.model.messages.DownlinkAcknowledgement;
import bratatix.wp.model.messages.PSDownlink;
import bratatix.wp.model.messages.PSDownlinkATCommand;
import bratatix.wp.model.messages.PSMulticastDownlink;
import bratatix.wp.psconnection.PSConstants;
import bratatix.wp.model.messages.PSLink;

//@formatter:off
public class DownlinksViewController extends BaseViewController {
	/**
	 * Upper bound on how many downlinks doReloadView asks PSMessageStorage for.
	 */
	private static final int DOWNLINKS_IN_LIST = 500;

	@FXML protected CheckBox checkboxMulticast;
	@FXML protected CheckBox checkboxAck;
	@FXML private TextField inputEDUUIDs;
	@FXML protected TextField inputDownlinkData;
	@FXML protected Pane downlinkActionsContainer;
	@FXML protected Pane containerDownlinkExtraAction;

	@FXML protected ComboBox<Object> comboEUUID;
	@FXML protected CheckBox checkboxAllDevices;
	@FXML protected CheckBox checkboxListDevices;

	/**
	 * In unicast mode this holds the same devices in the same order as comboEUUID's items, so a
	 * combo index is also an index here. setupIdInput rebuilds both together.
	 */
	private List<UUEndDevice> comboEds;
	
	@FXML protected Label labelFileSelected;
	
	@FXML protected TableView<PSDownlink> tableView;

	/**
	 * Stays null until selectFirmwareFilePressed accepts a file within the size limit;
	 * sendFirmwarePressed refuses to send while it is null.
	 */
	private File currentFirmwareFile;

	/**
	 * Backing list of the table; doReloadView and copyDownlinksToClipboard both synchronize on it
	 * while reading or replacing its contents.
	 */
	private final ObservableList<PSDownlink> data = FXCollections.observableArrayList();
	/**
	 * When false, initialize removes the AT command container from the view.
	 */
	private boolean enableExtraAction;
	@FXML protected TextField inputDownlinkExtraAction;
	@FXML private Label labelDownlinkExtraAction;
	@FXML private Button btnExtraDownlinkAction;
	private InputHistoryHandler inputDataHistoryHandler;
	private InputHistoryHandler inputExtraHistoryHandler;
	
	/**
	 * The history handlers stay null until initialize runs, so the send handlers depend on the
	 * FXML loader having called initialize first.
	 */
	public DownlinksViewController(DevicesController devicesController,
			MessageController messageController,
			CommandStatusReceiver commandStatusReceiver,
			boolean enableExtraAction) {
		super(devicesController, messageController, commandStatusReceiver);
		this.currentFirmwareFile = null;
		this.enableExtraAction = enableExtraAction;
		this.comboEds = null;
		this.inputDataHistoryHandler = null;
		this.inputExtraHistoryHandler = null;
	}

	public void initialize() {
		tableView.getColumns().clear();

		TableColumn<PSDownlink, String> idCol = new TableColumn<>("ID");
		TableColumn<PSDownlink, String> deviceCol = new TableColumn<>("Device / Group");
		TableColumn<PSDownlink, String> dataCol = new TableColumn<>("Data");
		TableColumn<PSDownlink, Integer> dataSizeCol = new TableColumn<>("Bytes");
		TableColumn<PSDownlink, Integer> modeCol = new TableColumn<>("Mode");
		TableColumn<PSDownlink, Integer> statusCol = new TableColumn<>("Status");
		TableColumn<PSDownlink, Date> dateCol = new TableColumn<>("Date");

		// The seven fractions add up to 1.0, so the columns fill the table width together and
		// resize with it.
		idCol.prefWidthProperty().bind(tableView.widthProperty().multiply(0.07));
		deviceCol.prefWidthProperty().bind(tableView.widthProperty().multiply(0.25));
		dataCol.prefWidthProperty().bind(tableView.widthProperty().multiply(0.25));
		dataSizeCol.prefWidthProperty().bind(tableView.widthProperty().multiply(0.1));
		modeCol.prefWidthProperty().bind(tableView.widthProperty().multiply(0.1));
		statusCol.prefWidthProperty().bind(tableView.widthProperty().multiply(0.08));
		dateCol.prefWidthProperty().bind(tableView.widthProperty().multiply(0.15));

		idCol.setSortable(true);
		deviceCol.setSortable(true);
		dataCol.setSortable(false);
		dataSizeCol.setSortable(false);
		modeCol.setSortable(true);
		statusCol.setSortable(true);
		dateCol.setSortable(true);

		// PropertyValueFactory finds each getter by reflection from the property name; a name with
		// no matching getter leaves that column blank rather than failing.
		idCol.setCellValueFactory(new PropertyValueFactory<>("applicationId"));
		deviceCol.setCellValueFactory(new PropertyValueFactory<>("targetName"));
		dataCol.setCellValueFactory(new PropertyValueFactory<>("applicationDataString"));
		dataSizeCol.setCellValueFactory(new PropertyValueFactory<>("applicationDataSize"));
		modeCol.setCellValueFactory(new PropertyValueFactory<>("endpointStr"));
		dateCol.setCellValueFactory(new PropertyValueFactory<>("timestamp"));
		dateCol.setCellFactory(new ColumnFormatter<>(DisplayConstants.SIMPLE_DATE_FORMAT_TIME_DATE));
		statusCol.setCellValueFactory(new PropertyValueFactory<>("ackStatus"));
		// The status cell colours itself light green when the acknowledgement equals UL_ACK_STS_OK
		// and tomato for any other code.
		statusCol.setCellFactory(column -> {
		    return new TableCell<PSDownlink, Integer>() {
		        @Override
		        protected void updateItem(final Integer item, final boolean empty) {
		            super.updateItem(item, empty);
		            if (item != null && !empty) { // <== test for null item and empty parameter
					    String intHex = Integer.toHexString(item);
					    setText( "0x" + ((intHex.length() %2) == 0 ? intHex : ("0" + intHex)));
		                setText(DownlinkAcknowledgement.getNameForStatus(item));
		                if (item == DownlinkAcknowledgement.UL_ACK_STS_OK) {
		                    setStyle("-fx-background-color: #90EE90"); // Light Green
		                } else {
		                    setStyle("-fx-background-color: tomato"); // Tomato
		                }
		            } else {
		                // Cells are reused while scrolling, so an empty cell must drop both text
		                // and colour or it keeps the previous row's look.
		                setText(null);
		                setStyle("");
		            }
		        }
		    };
		});

		tableView.getColumns().addAll(idCol, deviceCol, dataCol, dataSizeCol, modeCol, statusCol, dateCol);

		// Rows go tomato only when getTargetExists is explicitly false; a null value, meaning
		// unknown, keeps the default style.
		tableView.setRowFactory(tv -> {
		    return new TableRow<PSDownlink>() {
		        @Override
		        public void updateItem(PSDownlink item, boolean empty) {
		            super.updateItem(item, empty);
		            if (item == null) {
		                setStyle("");
		            } else if (item.getTargetExists() != null && !item.getTargetExists()) {
		                setStyle("-fx-background-color: tomato;");
		            } else {
		                setStyle("");
		            }
		        }
		    };
		});
		tableView.setItems(data);
		checkboxMulticast.setSelected(false);
		setupIdInput(false);
		if (!enableExtraAction) {
			downlinkActionsContainer.getChildren().remove(containerDownlinkExtraAction);
		}
		//Prevent tab , \n in EUUID text
		inputEDUUIDs.setTextFormatter(new TextFormatter<>(c -> {
			String text = c.getText();
			int oldAnchor = c.getAnchor();
			int oldCaretPos = c.getCaretPosition();
			int initialLength = text.length();
			text = text.replaceAll("\t", " ");
			text = text.replaceAll("\n", " ");
			text = text.replaceAll("\r", " ");

			c.setText(text);
			c.setAnchor(oldAnchor + text.length() - initialLength);
			c.setCaretPosition(oldCaretPos + text.length() - initialLength);
			return c;
		}));

		labelDownlinkExtraAction.setText("AT Command");
		cleanInput(inputDownlinkExtraAction,"AT");
		inputDownlinkExtraAction.setPromptText("AT Command");
		btnExtraDownlinkAction.setText("Send Command");
		containerDownlinkExtraAction.setVisible(true);
		reloadView();
		TableUtils.installCopyPasteHandler(tableView);
		inputDataHistoryHandler = new InputHistoryHandler(inputDownlinkData);
		inputExtraHistoryHandler = new InputHistoryHandler(inputDownlinkExtraAction);
	}

	//EUUID (select device to send downlink)
	private void setupIdInput(boolean isMulticast) {
		// The rebuild runs later on the FX thread, so comboEds and the items are replaced together
		// in one step and the old pair stays consistent until then.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				comboEUUID.getItems().clear();
				if (isMulticast) {
					comboEUUID.getItems().addAll(
							devicesController.getMulticastGroups().keySet().stream()
									.map(s -> s.toString()).collect(Collectors.toList()));
					comboEUUID.setEditable(false);
				} else {
					// Devices are copied into comboEds first, and the combo items are added from
					// that copy, which keeps index positions equal in both lists.
					comboEds = new LinkedList<>(DevicesStorage.getInstance().getDevices());
					comboEUUID.getItems().addAll(comboEds);
					comboEUUID.setEditable(true);
					// Auto-completion is bound to the items as they are when this runs.
					TextFields.bindAutoCompletion(comboEUUID.getEditor(), comboEUUID.getItems());
					// Selects the first device by default so a unicast send has a target without
					// the user choosing one.
					if (comboEUUID.getItems().size() > 0) {
						comboEUUID.getSelectionModel().select(0);
					}
				}
			}
		});
	}

	//Data
	private void setupDataInput() {
		inputDownlinkData.setText("");
	}
	
	/**
	 * The three target checkboxes are kept mutually exclusive; with none selected the send goes to
	 * the single device in the combo box.
	 */
	@FXML 
	public void checkboxMulticastChanged() {
		setupIdInput(checkboxMulticast.isSelected());
		if (checkboxMulticast.isSelected()) {
			checkboxListDevices.setSelected(false);
			checkboxAllDevices.setSelected(false);
		}
	}
	
	@FXML 
	public void checkboxListDevicesChanged() {
		if (checkboxListDevices.isSelected()) {
			checkboxMulticast.setSelected(false);
			checkboxAllDevices.setSelected(false);
		}
	}
	
	@FXML 
	public void checkboxAllDevicesChanged() {
		if (checkboxAllDevices.isSelected()) {
			checkboxMulticast.setSelected(false);
			checkboxListDevices.setSelected(false);
		}
	}
	
	/**
	 * Returns true only if every check passed and the downlinks were handed over. A null
	 * dataToSend means the payload is parsed from the hex data field. Target checks come first, in
	 * this order: multicast, all devices, device list, unicast. Error texts are appended into one
	 * string, so the alert can report target and data problems together, and nothing is sent if
	 * any check fails.
	 */
	protected boolean validateAndSendDownlink(byte[] dataToSend,int endpoint) {
		byte[] target = null;
		byte[] data = dataToSend;
		List<byte[]> devices = new LinkedList<>();
		List<PSDownlink> downlinks = new LinkedList<>();

		boolean valid = true;
		String error = "";
		boolean isMulticast = checkboxMulticast.isSelected();
		boolean sendToAllEDs = checkboxAllDevices.isSelected();
		boolean sendToListOfEDs = checkboxListDevices.isSelected();
		boolean dataFromInput = false;

		// Target
		if (isMulticast) {
			// Group ID (Multicast)
			try {
				// In multicast mode the combo holds group IDs as strings and is not editable; a
				// failed cast or parse falls into the catch below.
				int groupId = Integer.parseInt((String) comboEUUID.getValue());
				if (groupId < PSConstants.MULTICAST_GROUP_ID_MIN_VALUE || groupId > PSConstants.MULTICAST_GROUP_ID_MAX_VALUE) {
					valid = false;
					error = "Multicast group must be a value between 1 and 65535";
				} else {
					// The group ID is written low byte first, so group 258 (0x0102) becomes bytes
					// 02 01.
					target = ByteBuffer.allocate(PSConstants.BYTES_FOR_MULTICAST_GROUP_ID).order(ByteOrder.LITTLE_ENDIAN)
							.putShort((short) (groupId)).array();
				}
			} catch (Exception ex) {
				valid = false;
				error = ViewStringConstants.DOWNLINK_ERROR_MC_GROUP_ID_INTEGER;
			}
		} else if (sendToAllEDs) {
			// Only devices whose status is STATUS_CONNECTED are targeted.
			devices = DevicesStorage.getInstance().getDevices().stream()
					.filter(ed -> ed.getStatus() == UUEndDevice.STATUS_CONNECTED)
					.map(UUEndDevice::getUuid).collect(Collectors.toList());
		} else if (sendToListOfEDs) {
			// Dashes are removed and the text is split on whitespace. For example, "0011-2233
			// 4455" gives the tokens "00112233" and "4455", and each must decode to exactly
			// BYTES_FOR_UUID bytes.
			String[] uueds = inputEDUUIDs.getText().replaceAll("-", "").split("\\s+");
			try {
				devices = Arrays.stream(uueds).map(uueid -> DatatypeConverter
						.parseHexBinary(uueid)).collect(Collectors.toList());
				for (byte[] uueid : devices) {
					if (uueid.length != PSConstants.BYTES_FOR_UUID) {
						error += ViewStringConstants.DOWNLINK_ERROR_NON_HEX_UUEID;
						valid = false;
						break;
					}
				}
			} catch (Exception ex) {
				error += ViewStringConstants.DOWNLINK_ERROR_NON_HEX_UUEID;
				valid = false;
			}
		} else {
			// A selected index of -1, because nothing is selected or the typed text matches no
			// device, makes the lookup throw. That exception becomes the UUID error.
			try {
				// EUUID (Unicast)
				target = comboEds.get(comboEUUID.getSelectionModel().getSelectedIndex()).getUuid();

			} catch (Exception e) {
				e.printStackTrace();
				error += ViewStringConstants.DOWNLINK_ERROR_UUEID_BYTES;
				valid = false;
			}
		}

		// The data field is parsed only when the caller supplied no payload; AT command and
		// firmware payloads skip this check.
		try {
			// Data (Unicast, Multicast, All, List)
			if (data == null) {
				dataFromInput = true;
				data = DatatypeConverter.parseHexBinary(inputDownlinkData.getText());
				if (data.length == 0) {
					error += ViewStringConstants.DOWNLINK_ERROR_NO_DATA;
					valid = false;
				}
			}
		} catch (Exception ex) {
			error += ViewStringConstants.DOWNLINK_ERROR_ONLY_HEX_CHARS;
			valid = false;
		}
		// target is set only by the multicast and unicast branches; the all-devices and list
		// branches fill devices instead.
		if (target != null) {
			if (isMulticast) {
				if (target.length == PSConstants.BYTES_FOR_MULTICAST_GROUP_ID) {
					downlinks.add(new PSMulticastDownlink(data, target, endpoint));
				} else {
					error += ViewStringConstants.DOWNLINK_ERROR_MC_GROUP_BYTES;
					valid = false;
				}
			} else if (target.length == PSConstants.BYTES_FOR_UUID) {
				downlinks.add(new PSDownlink(data, target, endpoint));
			} else {
				error += ViewStringConstants.DOWNLINK_ERROR_UUEID_BYTES;
				valid = false;
			}
		} else if (sendToAllEDs || sendToListOfEDs) {
			if (devices.size() > 0) {
				for (byte[] uueid : devices) {
					downlinks.add(new PSDownlink(data, uueid, endpoint));
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} else {
				error += ViewStringConstants.DOWNLINK_ERROR_NO_EDS;
				valid = false;
			}
		}
		// Send Downlink
		if (valid) {
			for (PSDownlink downlink : downlinks) {
				messageController.sendMessage(downlink);
			}
			setupDataInput();
			commandStatusReceiver.setLastStatus(ViewStringConstants.DOWNLINK_SENT);
			if (dataFromInput) {
				inputDataHistoryHandler.addCommandToHistory(DatatypeConverter.printHexBinary(data));
				inputDataHistoryHandler.resetPosition();
			}
		} else {
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("Couldn't create downlink");
			alert.setContentText(error);
			alert.showAndWait();
		}
		return valid;
	}

	@FXML
	public void btnSendDownLinkPressed() {
		// The acknowledge checkbox decides whether the downlink goes to the acknowledged or the
		// unacknowledged endpoint.
		int port = checkboxAck.isSelected() ? PSLink.ENDPOINT_ACKNOWLEDGED : PSLink.ENDPOINT_UNACKNOWLEDGED;
		validateAndSendDownlink(null,port);
	}

	/**
	 * A null result from createDownlinkATData marks the field as invalid and sends nothing. Only
	 * after a successful send is the field reset and the command added to its history.
	 */
	@FXML
	public void btnExtraDownlinkActionPressed() {
		int port = checkboxAck.isSelected() ? PSLink.ENDPOINT_ACKNOWLEDGED : PSLink.ENDPOINT_UNACKNOWLEDGED;
		String atCmd = inputDownlinkExtraAction.getText();
		byte[] atCmdData = PSDownlinkATCommand.createDownlinkATData(atCmd);
		if (atCmdData != null) {
			boolean valid = validateAndSendDownlink(atCmdData, port);
			if (valid) {
				cleanInput(inputDownlinkExtraAction,"AT");
				setTextFieldHasError(inputDownlinkExtraAction, false);
				inputExtraHistoryHandler.addCommandToHistory(atCmd);
				inputExtraHistoryHandler.resetPosition();
			}
		} else {
			setTextFieldHasError(inputDownlinkExtraAction, true);
		}

	}

	// Upload Firmware
	// Select File to Upload
	@FXML
	public void selectFirmwareFilePressed() {
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle("Open Firmware File");
		File file = fileChooser.showOpenDialog(tableView.getScene().getWindow());

		if (file != null) {
			// no more than 256 kB
			if (file.length() <= PSConstants.MAX_FIRMWARE_FILE_SIZE) {
				currentFirmwareFile = file;
				labelFileSelected.setText(file.getName());
			} else {
				displayErrorMessage(ViewStringConstants.ERROR_FILE_TOO_LARGE, ViewStringConstants.ERROR_FILE_MAX_SIZE + "256KB");
			}
		}
	}

	// Send Firmware (Downlink with port 255)
	@FXML
	public void sendFirmwarePressed() {
		if (currentFirmwareFile != null) {
			try {
				byte[] content = Files.readAllBytes(currentFirmwareFile.toPath());
				validateAndSendDownlink(content, PSLink.ENDPOINT_FIRMWARE);
			} catch (IOException e) {
				displayErrorMessage(ViewStringConstants.ERROR_OPENING_FILE_TITLE, ViewStringConstants.ERROR_OPENING_FILE_DESCRIPTION);
			}
		} else {
			displayErrorMessage(ViewStringConstants.ERROR_NEED_TO_SELECT_FILE_TITLE, ViewStringConstants.ERROR_NEED_TO_SELECT_FILE_DESCRIPTION);
		}
	}

	/**
	 * Reloads the table: it fetches up to DOWNLINKS_IN_LIST downlinks, reverses their stored
	 * order, reapplies the active column sort and reselects the row that was selected before. The
	 * combo is rebuilt only when its item count differs from the current groups or devices, so a
	 * change that keeps the count equal leaves it as it is.
	 */
	@Override
	public void doReloadView() {
		synchronized (data) {
			PSDownlink selectedDL = tableView.getSelectionModel().getSelectedItem();
			PSMessageStorage ms = PSMessageStorage.getInstance();
			List<PSDownlink> downlinks = ms.getDownlinks(DOWNLINKS_IN_LIST);

			data.clear();
			data.addAll(downlinks);
			Collections.reverse(data);
			tableView.sort();
			
			tableView.getSelectionModel().select(selectedDL);
			
			Collection<?> collection = null;
			boolean isMulticast = checkboxMulticast.isSelected();
			if (isMulticast) {
				collection = devicesController.getMulticastGroups().keySet();
			} else {
				collection = DevicesStorage.getInstance().getDevices();
			}
			
			if (comboEUUID.getItems().size() != collection.size()) {
				setupIdInput(isMulticast);
			}
		}
	}

	/**
	 * Empties the stored downlinks, then reloads so the table shows the empty store.
	 */
	public void btnClearPressed() {
		PSMessageStorage.getInstance().clearDownlinks();
		doReloadView();
	}

	public void btnRefreshPressed() {
		doReloadView();
	}

	/**
	 * Each copied downlink becomes one line from its toString. With onlyFailed, downlinks with no
	 * acknowledgement status yet are skipped, and only those with a status other than
	 * UL_ACK_STS_OK are copied.
	 */
	public void copyDownlinksToClipboard(boolean onlyFailed) {
		final ClipboardContent clipboardContent = new ClipboardContent();
		synchronized (data) {
			String clipStr = "";
			boolean copyItem = false;
			for (PSDownlink dl : data) {
				copyItem = false;
				if (onlyFailed) {
					Integer ackStatus = dl.getAckStatus();
					if ((ackStatus != null) && (ackStatus.intValue() != DownlinkAcknowledgement.UL_ACK_STS_OK)) {
						copyItem = true;
					}
				} else {
					copyItem = true;
				}
				if (copyItem) {
					clipStr += dl + "\n";
				}
			}
			clipboardContent.putString(clipStr);
		}
		Clipboard.getSystemClipboard().setContent(clipboardContent);
	}
	
	public void btnCopyFailedPressed() {
		copyDownlinksToClipboard(true);
	}
	
	public void btnCopyAllPressed() {
		copyDownlinksToClipboard(false);
	}

	/**
	 * When unicast text is typed or picked, this finds the first device in comboEds whose toString
	 * matches and selects its index. That keeps the selected index valid for the lookup in
	 * validateAndSendDownlink.
	 */
	public void comboEUUIDChanged() {
		boolean isMulticast = checkboxMulticast.isSelected();
		
		if (!isMulticast && comboEUUID.getSelectionModel().getSelectedItem() != null) {
			Optional<UUEndDevice> optionalEd = comboEds.stream().filter(ed -> ed.toString().equals(comboEUUID.getSelectionModel().getSelectedItem().toString())).findFirst();
			if (optionalEd.isPresent()) {
				int idx = comboEds.indexOf(optionalEd.get());
				comboEUUID.getSelectionModel().select(idx); 
			}
		}
	}

}
