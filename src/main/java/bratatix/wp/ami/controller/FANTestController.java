/*
 * Runs a queue of AMI tests from a JSON file against one selected device on a background thread,
 * and prints each result to the terminal area. Uplinks become AMI messages in a blocking queue,
 * and tests started with this controller can wait on that queue for replies. Outgoing messages are
 * sent one of three ways, by their type. The runningTests flag makes sure only one test thread
 * runs at a time, and Stop clears it between tests.
 */
package bratatix.wp.ami.controller;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextArea;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.controlsfx.control.textfield.TextFields;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import bratatix.utils.DatatypeConverter;
import bratatix.utils.JsonUtils;
import bratatix.wp.ami.model.AMIMessage;
import bratatix.wp.ami.model.AmiBSConnect;
import bratatix.wp.ami.model.AmiMessageFactory;
import bratatix.wp.ami.model.AmiPSCommand;
import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.demo.controller.UplinksDemoViewController;
import bratatix.wp.model.devices.DevicesStorage;
import bratatix.wp.model.messages.PSDownlink;
import bratatix.wp.model.messages.PSUplink;
import bratatix.wp.model.messages.pscommands.PSCommand;
import bratatix.wp.view.DisplayConstants;
import bratatix.wp.model.messages.PSLink;
import bratatix.wp.psconnection.PSConstants;

/**
 * Extension of Demo View Controller with send and receive capabilities.
 */
public class FANTestController extends UplinksDemoViewController implements Runnable {

	private Queue<AMITest> amiTests;
	/**
	 * Unbounded, so put in processUplink never blocks; it is filled by the uplink path and drained
	 * by the test thread.
	 */
	private LinkedBlockingQueue<AMIMessage> amiMsgQueue = new LinkedBlockingQueue<AMIMessage>();
	private AtomicBoolean runningTests;
	private JSONObject jsonTests;
	private Stage mainStage;

	@FXML protected ComboBox<String> comboEUUID;
	@FXML protected TextArea textArea;
	@FXML protected CheckBox cbAck;

	public FANTestController(DevicesController devicesController, MessageController messageController, Stage mainStage) {
		super(devicesController, messageController);
		this.amiTests = new LinkedList<AMITest>();
		this.runningTests = new AtomicBoolean(false);
		this.mainStage = mainStage;
	}

	/**
	 * Parse uplinks from WP and add new AMI messages to the AMI message queue.
	 */
	@Override
	protected void processUplink(PSUplink uplink) {
		System.out.println("Received " + DatatypeConverter.printHexBinary(uplink.getApplicationData()));
		// Uplinks that the factory does not turn into an AMI message (null) are dropped.
		AMIMessage msg = AmiMessageFactory.createAmiMessage(uplink);

		if (msg != null) {
			try {
				amiMsgQueue.put(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Retrieve the oldest AMI message in the AMI message Queue, waiting for the indicated time if necessary.
	 * 
	 * @param millisTimeout Timeout in milliseconds
	 * @return The oldest AMI Message in the AMI Message Queue.
	 */
	public AMIMessage getAMIMessage(long millisTimeout) {
		AMIMessage msg = null;
		try {
			// Returns null when nothing arrives within the timeout; an interrupt also returns
			// null.
			msg = amiMsgQueue.poll(millisTimeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * Retrieve the first AMI message in the AMI message Queue with matching
	 * Message Id and Sub Id (if included), waiting for the indicated time if
	 * necessary.
	 * 
	 * @param millisTimeout Timeout in milliseconds
	 * @param msgType Message ID
	 * @param subtype Message subtype, or <code>null</code>
	 * @return The first AMI Message in the AMI Message Queue that matches
	 *         parameters filter.
	 */
	public AMIMessage getAMIMessage(long millisTimeout, byte msgType, Byte subtype) {
		long timeStart = System.currentTimeMillis();
		long remainingTime = millisTimeout;
		AMIMessage msg = null;
		boolean found = false;
		// Messages that don't match are still taken off the queue and lost, so a test waiting for
		// one type discards any other replies that come first.
		while (remainingTime > 0 && !found) {
			msg = getAMIMessage(remainingTime);
			// Time left is measured from the first call, not from the last poll: with a 1000 ms
			// timeout and 300 ms already spent, the next wait is 700 ms.
			remainingTime = millisTimeout - (System.currentTimeMillis() - timeStart);
			if (msg != null) {
				found = msg.getMessageId() == msgType;
				if (subtype != null) {
					found = found && subtype.equals(msg.getMessageSubType());
				}
			}
		}
		return msg;
	}

	@Override
	public void doReloadView() {
		super.doReloadView();
		// Rebuilds the device list only when the number of stored devices has changed, so the
		// user's selection survives ordinary reloads.
		if (comboEUUID.getItems().size() != DevicesStorage.getInstance().getDevices().size()) {
			setupIdInput();
		}
	}

	private void setupIdInput() {
		// Runs on the FX thread, since the combo box is a UI control and reloads may come from
		// other threads.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				comboEUUID.getItems().clear();
				// Each device is listed by its UUID in hex, which run later parses back into
				// bytes.
				comboEUUID.getItems().addAll(DevicesStorage.getInstance().getDevices().stream().map(d -> DatatypeConverter.printHexBinary(d.getUuid()))
						.collect(Collectors.toList()));
				comboEUUID.setEditable(true);
				TextFields.bindAutoCompletion(comboEUUID.getEditor(), comboEUUID.getItems());
				if (comboEUUID.getItems().size() > 0) {
					comboEUUID.getSelectionModel().select(0);
				}
			}
		});

	}

	public synchronized void btnStartPressed() {
		// getAndSet checks and sets the flag in one step, so repeated presses start at most one
		// thread until run clears the flag.
		boolean wasRunning = runningTests.getAndSet(true);
		if (!wasRunning) {
			Thread threadRt = new Thread(this);
			threadRt.start();
		}
	}
	
	public synchronized void btnLoadTestsPressed() {
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle("Open Multicast Groups File");
		File selectedFile = fileChooser.showOpenDialog(mainStage);
		if (selectedFile != null) {
			try {
				final InputStream is = new FileInputStream(selectedFile);
				JSONParser parser = new JSONParser();
				jsonTests = (JSONObject)parser.parse(new InputStreamReader(is, "UTF-8"));
				loadTests(jsonTests);
			} catch (Exception e) {
				// A failed load clears any earlier tests, so run reports that no file is loaded
				// instead of using stale data.
				jsonTests = null;
				e.printStackTrace();
				StringBuilder errMsg = new StringBuilder("Make sure you are trying to open a valid AMI Test File.");
				if (e.getMessage() != null) {
					errMsg.append("\nError: ");
					errMsg.append(e.getMessage());
				}
				displayErrorMessage("Error parsing file", errMsg.toString());
			}
		}
	}

	public void btnStopPressed() {
		// Only checked before each test, so the test in progress still runs to the end.
		runningTests.set(false);
	}

	public void btnClearTerminalPressed() {
		textArea.clear();
	}

	public void loadTests(JSONObject json) {
		amiTests.clear();

		JSONArray tests = (JSONArray) json.get("tests");
		// The endpoint is read from the checkbox each time tests are loaded, and the same endpoint
		// is used for every test in the file.
		int endpoint = cbAck.isSelected() ? PSLink.ENDPOINT_ACKNOWLEDGED : PSLink.ENDPOINT_UNACKNOWLEDGED;
		for (int i = 0; i < tests.size(); i++) {
			AMITest amiTest = null;
			// The "type" field picks the test subclass; a missing or unknown type falls back to
			// the base AMITest.
			String testType = (String) JsonUtils.getIfExists((JSONObject) tests.get(i), "type");
			if (testType != null) {
				if (testType.compareTo("time") == 0) {
					amiTest = new AmiTestTime(this, (JSONObject) tests.get(i), endpoint);
				}
				else if (testType.compareTo("xanLog") == 0) {
					amiTest = new AmiXanLogTest(this, (JSONObject) tests.get(i), endpoint);
				}
				else if (testType.compareTo("stress") == 0) {
					amiTest = new AmiParallelStressTest(this, (JSONObject) tests.get(i), endpoint);
				}
			}
			if (amiTest == null) {
				amiTest = new AMITest(this, (JSONObject) tests.get(i), endpoint);
			}
			amiTests.add(amiTest);
		}
	}

	/**
	 * Run method for Thread to execute tests.
	 */
	@Override
	public void run() {		
		if (jsonTests == null) {
			displayErrorMessage("Select a test file", "Please load a test file");
		} else {
			appendToTextArea(textArea, "------ Starting tests ------\n");
			String strDevice = comboEUUID.getSelectionModel().getSelectedItem();
			// Drops uplinks left over from earlier runs, so they aren't taken as replies to these
			// tests.
			amiMsgQueue.clear();

			System.out.println("Selected device: " + strDevice);

			byte[] device = strDevice != null ? DatatypeConverter.parseHexBinary(strDevice) : null;

			// The hex text must decode to exactly a UUID's length; an empty or wrong-length entry
			// is treated as no device.
			if (device != null && device.length == PSConstants.BYTES_FOR_UUID) {
				// Rebuilt on every run because the loop below polls tests off the queue, so a
				// second run would otherwise find it empty.
				loadTests(jsonTests);

				while (!amiTests.isEmpty() && runningTests.get()) {
					AMITest amiTest = amiTests.poll();
					amiTest.setFan(device);
					appendToTextArea(textArea, DisplayConstants.SIMPLE_DATE_FORMAT_TIME_DATE.format(Calendar.getInstance().getTime()) + " Running "
							+ "test: " + DisplayConstants.SIMPLE_DATE_FORMAT_TIME_DATE.format(Calendar.getInstance().getTime()) + "\n");
					UUTestResult result = amiTest.run();

					appendToTextArea(textArea, result.getMessage());
					appendToTextArea(textArea, result.isSuccess() ? "OK" : "Failed");
					appendToTextArea(textArea, "\n\n");
				}
				appendToTextArea(textArea, "------ Finished running tests ------\n");
			} else {
				displayErrorMessage("No device selected", "Please select a device");
			}
		}
		// Reset on every exit path, including errors, so Start can launch a new thread.
		runningTests.set(false);
	}

	public void sendAmiMessage(AMIMessage amiMessage, byte[] uuid, int endpoint) {
		// PS commands go straight to the message controller and are not wrapped in a downlink; a
		// null command is skipped.
		if (amiMessage instanceof AmiPSCommand) {
			PSCommand psCmd = ((AmiPSCommand)amiMessage).getPsCommand();
			if (psCmd != null) {
				System.out.println("Send PSCommand");
				messageController.sendMessage(psCmd);
			}
		}
		else if (amiMessage instanceof AmiBSConnect) {
			// A BS-connect message sends nothing and only asks for a connection when none exists,
			// by pressing the connection button on the FX thread.
			if (!messageController.isConnected().get()) {
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						connectionButtonPressed();
					}
				});
			}
		}
		else {
			if (amiMessage.getPayload() != null) {
				System.out.println("Send AMI message: " + DatatypeConverter.printHexBinary(amiMessage.getPayload()));
				// Any other message goes out as a downlink of its payload, sent to the given
				// device UUID and endpoint.
				messageController.sendMessage(new PSDownlink(amiMessage.getPayload(), uuid, endpoint));
			}
			else {
				System.out.println("Skip message with no payload (type " + amiMessage.getMessageId() + ")");
			}
		}
	}

	@Override
	public boolean getBSInfo() {
		return false;
	}
}
