/*
 * Drives the protocol stack's run modes from a terminal-like screen. It registers with the
 * TestModesManager singleton, which supplies test modes either at once or later through
 * updateTestModes, and turns them into a choice box and a Start Test button. The Start, Stop and
 * Start Test actions each send a PSCommandRunMode, and confirmed run modes are echoed to the text
 * area. When the user's PS authorisation allows parameter commands, the UT-category BS parameters
 * get their own embedded views. Each doReloadView appends newly stored log messages and refreshes
 * those parameter inputs.
 */
package bratatix.wp.view;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.Pane;

import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.controller.PSMessageStorage;
import bratatix.wp.controller.TestModesManager;
import bratatix.wp.controller.UserManager;
import bratatix.wp.model.bsparameters.BSParameter;
import bratatix.wp.model.messages.PSLogMessage;
import bratatix.wp.model.messages.pscommands.PSCommand;
import bratatix.wp.model.messages.pscommands.PSCommandDelegate;
import bratatix.wp.model.messages.pscommands.PSCommandParameter;
import bratatix.wp.model.messages.pscommands.PSCommandRunMode;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponse;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponseRunMode;
import bratatix.wp.model.testmode.TestModesListener;
import bratatix.wp.model.testmode.UUTestMode;
import bratatix.wp.model.messages.pscommands.PSCommandWithOperations;

public class TestModeViewController extends BaseViewController implements PSCommandDelegate, TestModesListener {
	@FXML
	protected TextArea textArea;
	
	@FXML
	protected Pane testModeBtnsContainer;
	/**
	 * Timestamp of the newest log line already appended; null until the first reload that finds
	 * logs.
	 */
	private Date lastTimestamp = null;
	
	private List<UUTestMode> testModes;
	/**
	 * Recreated on each test-mode UI rebuild, and set to null when no test modes exist.
	 */
	private ChoiceBox<UUTestMode> choiceboxTestMode;

	private ArrayList<BSParameterViewController> bsParameterVCs = new ArrayList<>();
	
	@FXML
	private Pane bsParametersContainer;
	
	public TestModeViewController(DevicesController devicesController, MessageController messageController, CommandStatusReceiver commandStatusReceiver) {
		super(devicesController, messageController, commandStatusReceiver);
	}
	
	public void initialize() {
		TestModesManager testModesManager = TestModesManager.getInstance();
		// Registered before the list is read, so a refresh started below reports back through
		// updateTestModes or updateTestModesFailed.
		testModesManager.addListener(this);
		testModes = testModesManager.getTestModes();
		// An empty cached list triggers a refresh; the UI is then built from the listener callback
		// instead of here.
		if (testModes.isEmpty()) {
			testModesManager.setMessageController(messageController);
			testModesManager.refreshTestModes();
		} else {
			setUpTestModesUI();
		}
		if (UserManager.getInstance().getPsAuth().isCommandAvailable(PSCommandParameter.class)) {
			loadBSParameters();
		}
	}
	
	private void loadBSParameters() {
		ArrayList<BSParameter> parameters = devicesController.getBSParameters();

		for (int i=0; i<parameters.size(); i++) {
			if (parameters.get(i).getCategory().compareTo(BSParameter.CATEGORY_UT)==0) {
				// The view receives the index into the list from getBSParameters, not an id read
				// from the parameter.
				BSParameterViewController vc = new BSParameterViewController(devicesController, messageController, commandStatusReceiver, i);
				this.bsParameterVCs.add(vc);
				FXMLLoader loader = new FXMLLoader(getClass().getResource("/main/resources/bratatix/wp/admin/BSParameterView.fxml"));
				loader.setController(vc);
				
				try {

					// A load failure prints the stack trace and skips that parameter's pane, while
					// its controller remains in bsParameterVCs.
					bsParametersContainer.getChildren().add(loader.load());
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
			
		}
				
	}
	
	public void btnStartTestModePressed() {
		UUTestMode testMode = choiceboxTestMode.getValue();
		if (testMode != null) {
			// Sends the chosen mode's run mode and sub-mode as a parameter-set operation.
			sendCommandAndUpdateStatusBar(new PSCommandRunMode(this, (byte) PSCommandWithOperations.PARAMETER_SET, testMode.getRunMode(), testMode.getSubMode()));
		} else {
			displayErrorMessage("Select Test Mode", "Please select a Test Mode from the list.");
		}
	}
	
	@FXML
	public void btnStartPressed() {
		Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
		alert.setTitle("Restart Protocol Stack");
		alert.setHeaderText("This will cause the Protocol Stack to restart and this application will be disconnected.");
		alert.setContentText("Continue?");
		
		Optional<ButtonType> result = alert.showAndWait();
		// Only an explicit OK sends the start command; Cancel or closing the dialog yields an
		// empty or non-OK result and sends nothing.
		if (result.isPresent() && result.get() == ButtonType.OK) {
			sendCommandAndUpdateStatusBar(new PSCommandRunMode(this, (byte) PSCommandWithOperations.PARAMETER_SET, PSCommandRunMode.RUN_MODE_START));
		}
	}
	
	@FXML
	public void btnStopPressed() {
		sendCommandAndUpdateStatusBar(new PSCommandRunMode(this, (byte) PSCommandWithOperations.PARAMETER_SET, PSCommandRunMode.RUN_MODE_STOP));
	}

	@Override
	public void commandReceivedResponse(PSCommand command) {		
			PSCommandResponse resp = command.getResponse();
			if (resp.isSuccess()) {
				setStatusBarCommandSuccess(command);
				// A line is echoed only for a run-mode command with a run-mode response, and an
				// empty run-mode string echoes nothing.
				if (command instanceof PSCommandRunMode && resp instanceof PSCommandResponseRunMode) {
					String runModeStr = ((PSCommandRunMode) command).getRunModeStr();
					if (runModeStr.compareTo("") != 0) {
						appendToTextArea(textArea, "> " + runModeStr + "\n");
					}
				}
			} else {
				appendToTextArea(textArea, "\nCommand Failed");
				setStatusBarCommandFailed(command);
			}
	}

	
	private void setUpTestModesUI() {
		// Posted with Platform.runLater so the scene graph is changed on the JavaFX application
		// thread whichever thread calls this; testModes is read when the task runs.
		Platform.runLater(new Runnable() {
			
			@Override
			public void run() {
				testModeBtnsContainer.getChildren().clear();
				
				if ( testModes.isEmpty() ) {
					Label label = new Label();
					label.setText("No Test Modes available");
					testModeBtnsContainer.getChildren().add(label);
					choiceboxTestMode = null;
				} else {
					choiceboxTestMode = new ChoiceBox<UUTestMode>();
					choiceboxTestMode.getItems().addAll(testModes);
					// The first mode is preselected, so btnStartTestModePressed finds a value
					// without the user choosing one.
					choiceboxTestMode.getSelectionModel().select(0);
					
					Button testModeBtn = new Button();
					testModeBtn.setOnAction(e -> btnStartTestModePressed());
					testModeBtn.setText("Start Test");
					
					testModeBtnsContainer.getChildren().addAll(choiceboxTestMode, testModeBtn);
				}
			}
			
		});
	}
	
	@Override
	public void updateTestModes() {
		// Re-reads the list from the manager rather than relying on the reference taken in
		// initialize.
		testModes = TestModesManager.getInstance().getTestModes();
		
		setUpTestModesUI();
	}

	@Override
	public void updateTestModesFailed() {
		displayErrorMessage("Error", "Failed to get the list of available Test Modes");
	}

	@Override
	public void doReloadView() {
		PSMessageStorage ms = PSMessageStorage.getInstance();
		List<PSLogMessage> logs = ms.getLogs();
		int logsSize = logs.size();
		
		if ( logsSize > 0 ) {
			// only append log messages newer than the last one shown
			List<PSLogMessage> subList = null;
			// Keeps only messages strictly newer than the last one shown. For stored logs at t1,
			// t2, t3 with lastTimestamp t2, only the t3 line is appended and lastTimestamp becomes
			// t3.
			if ( lastTimestamp != null ) {
				subList = logs.stream().filter( elem -> elem.getTimestamp().compareTo(lastTimestamp) > 0 ).collect(Collectors.toList());
			} else {
				subList = logs;
			}
			for (PSLogMessage log : subList) {
				appendToTextArea(textArea, log.getMessage() + "\n");
			}
			// lastTimestamp takes the timestamp of the last message in storage order, and stays
			// unchanged when nothing new arrived.
			if ( subList.size() > 0 ) {
				lastTimestamp = subList.get(subList.size()-1).getTimestamp();
			}
		}
		
		// Runs on every reload, even when no new logs were found.
		for (BSParameterViewController bsParameterViewController : bsParameterVCs) {
			bsParameterViewController.updateInput();
		}
		
	}
	
	public void btnClearTerminalPressed() {
		textArea.clear();
	}
}
