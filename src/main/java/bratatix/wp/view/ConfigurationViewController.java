/*
 * Drives the base station configuration screen. Button handlers check their input, build PSCommand
 * objects with this controller as delegate, and send them through the inherited
 * sendCommandAndUpdateStatusBar; readStatus instead sends one batch through the message
 * controller. Every reply comes back through commandReceivedResponse. It picks a branch by command
 * or response type, stores results in the DevicesController and posts label or blacklist-row
 * changes with Platform.runLater. initialize removes sections the user may not use and builds one
 * child view per non-UT base station parameter; readStatus and doReloadView then walk those child
 * controllers.
 */
package bratatix.wp.view;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.controller.UserManager;
import bratatix.wp.model.bsparameters.BSParameter;
import bratatix.wp.model.devices.UUBaseStation;
import bratatix.wp.model.messages.PSMessage;
import bratatix.wp.model.messages.pscommands.PSCommand;
import bratatix.wp.model.messages.pscommands.PSCommandBlacklistChannels;
import bratatix.wp.model.messages.pscommands.PSCommandDelegate;
import bratatix.wp.model.messages.pscommands.PSCommandGetBaseChannel;
import bratatix.wp.model.messages.pscommands.PSCommandGetULBaseChannel;
import bratatix.wp.model.messages.pscommands.PSCommandParameter;
import bratatix.wp.model.messages.pscommands.PSCommandReadBlacklistedChannels;
import bratatix.wp.model.messages.pscommands.PSCommandReadMulticastGroups;
import bratatix.wp.model.messages.pscommands.PSCommandRemoveBlacklistChannel;
import bratatix.wp.model.messages.pscommands.PSCommandRunMode;
import bratatix.wp.model.messages.pscommands.PSCommandSetBaseChannel;
import bratatix.wp.model.messages.pscommands.PSCommandSetBlacklistedChannels;
import bratatix.wp.model.messages.pscommands.PSCommandSetCurrentSettingsAsDefault;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponse;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponseGetBaseChannel;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponseGetULBaseChannel;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponseReadBlacklistedChannels;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponseReadMulticastGroups;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponseRunMode;
import bratatix.wp.model.messages.pscommands.PSCommandWithOperations;

/**
 * Acts as the PSCommandDelegate of every command it creates, so all replies return to
 * commandReceivedResponse.
 */
public class ConfigurationViewController extends BaseViewController implements PSCommandDelegate{

	// Status Elements
	
	@FXML private Label labelBSVersion;
	
	// Commands Section
	
	@FXML private VBox commandsContainer;
	
	// Base Frequency
	
	@FXML private VBox baseFrequencyContainer;
	/**
	 * Text is parsed as a short channel when the base channel is set.
	 */
	@FXML private TextField inputNewFrequencyValue;
	@FXML private Button buttonSetBaseFrequency;
	/**
	 * Shows the content string of the last base channel set that succeeded.
	 */
	@FXML private Label labelLastFreqValue;
	/**
	 * Filled from successful UL base channel reads only; the UL value is not stored in the model.
	 */
	@FXML private Label UlLastFreqValue;
	/**
	 * Filled from successful base channel reads, which also store the value as the model's base
	 * frequency.
	 */
	@FXML private Label DlLastFreqValue;

	@FXML private Label labelBaseFreqMaxVal;
	@FXML private Label labelBaseFreqMinVal;

	// Channel Blacklisting
	
	@FXML private Pane blacklistChannelContainer;
	/**
	 * Takes one channel or a comma-separated list of channels.
	 */
	@FXML private TextField inputNewBlacklistedChannel;
	@FXML private Button buttonBlacklistChannel;
	
	/**
	 * Shows an entry of RUN_MODE_STATUS, or "Connecting....." when the stored mode has no entry.
	 */
	@FXML private Label labelLastRunMode;

	// RUN mode status
	public static final String[] RUN_MODE_STATUS = {"DISCONNECTED", "CONNECTED"};

	// BS parameters
	private ArrayList<BSParameterViewController> bsParameterVCs = new ArrayList<BSParameterViewController>();
	
	/**
	 * Holds one loaded parameter view per entry in bsParameterVCs whose FXML loaded without error.
	 */
	@FXML private Pane bsParametersContainer;
	
	public ConfigurationViewController(DevicesController devicesController,
			MessageController messageController,
			CommandStatusReceiver commandStatusReceiver) {
		super(devicesController, messageController, commandStatusReceiver);
	}
	
	/**
	 * Checks each section against the user's permissions. The blacklist section is kept or dropped
	 * by the read-blacklist permission alone. Without the parameter permission no child views are
	 * made, so bsParameterVCs stays empty and readStatus and sendCommandGetAllParameters send no
	 * parameter commands.
	 */
	public void initialize() {
		
		// Hide commands the user can't access
		if(!UserManager.getInstance().getPsAuth().isCommandAvailable(PSCommandSetBaseChannel.class)) {
			commandsContainer.getChildren().remove(baseFrequencyContainer);
		}
		
		if(!UserManager.getInstance().getPsAuth().isCommandAvailable(PSCommandReadBlacklistedChannels.class)) {
			commandsContainer.getChildren().remove(blacklistChannelContainer);
		}
		
		if(UserManager.getInstance().getPsAuth().isCommandAvailable(PSCommandParameter.class)) {
			loadBSParameters();
		}
		
	}
	
	/**
	 * Each child controller gets i, its index in the full getBSParameters list, with skipped UT
	 * entries still counted. For [UT, A, B], A gets 1 and B gets 2.
	 */
	private void loadBSParameters() {
		ArrayList<BSParameter> parameters = devicesController.getBSParameters();
		
		for(int i = 0; i < parameters.size(); i ++) {
			
			if(parameters.get(i).getCategory().compareTo(BSParameter.CATEGORY_UT) != 0) {
				
				BSParameterViewController vc = new BSParameterViewController(devicesController, messageController, commandStatusReceiver, i);
				this.bsParameterVCs.add(vc);

				FXMLLoader loader;
				String res;
				// Only the parameter named BS_TX_PWR gets BSParameterView.fxml; every other non-UT
				// parameter gets BSParameterGetView.fxml.
				if(parameters.get(i).getName().compareTo("BS_TX_PWR") != 0){
					res = "/main/resources/bratatix/wp/admin/BSParameterGetView.fxml";
				}
				else{
					res = "/main/resources/bratatix/wp/admin/BSParameterView.fxml";
				}
				loader = new FXMLLoader(getClass().getResource(res));
				
				// Makes the loader use vc as the controller of the loaded view, so its FXML fields
				// and handlers bind to that instance.
				loader.setController(vc);
			
				try {
					
					// If loading throws, only the trace is printed. vc is already in
					// bsParameterVCs, so its commands are still sent by readStatus and
					// sendCommandGetAllParameters.
					this.bsParametersContainer.getChildren().add(loader.load());
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}
		
	}

	/**
	 * Sends one get command per parameter controller, each on its own, rather than as the single
	 * batch readStatus builds.
	 */
	public void sendCommandGetAllParameters() {

		for(BSParameterViewController vc : this.bsParameterVCs){
			vc.sendCommandGetParameter(false);
		}
	}

	// Read status
	public void readStatus() {
		// Empties the blacklist model and its rows before the batch goes out. Run mode, base
		// channel, UL base channel and each parameter's get command are then sent together in one
		// sendMessages call.
		clearBlacklistedChannels();
		List<PSMessage> messages = new LinkedList<PSMessage>();

		// A get needs no mode value, so 0 is passed.
		messages.add(new PSCommandRunMode(this, (byte) PSCommandWithOperations.PARAMETER_GET, 0));

		messages.add(new PSCommandGetBaseChannel(this));
		messages.add(new PSCommandGetULBaseChannel(this));
		
		for(BSParameterViewController vc : this.bsParameterVCs){
			messages.add(vc.getCommandGetParameter());
		}
		
		this.messageController.sendMessages(messages);
	}
	
	@FXML
	public void btnGetULEARFCNPressed(){
		sendCommandGetULBaseChannel();
	}

	@FXML
	public void btnGetDLEARFCNPressed(){
		sendCommandGetBaseChannel();
	}
	

	/**
	 * A success reply updates DlLastFreqValue and the model's base frequency in
	 * commandReceivedResponse.
	 */
	public void sendCommandGetBaseChannel() {
		PSCommandGetBaseChannel cmd = new PSCommandGetBaseChannel(this);
		
		this.sendCommandAndUpdateStatusBar(cmd);
	}

	/**
	 * A success reply updates only UlLastFreqValue.
	 */
	public void sendCommandGetULBaseChannel() {
		PSCommandGetULBaseChannel cmd = new PSCommandGetULBaseChannel(this);
		
		this.sendCommandAndUpdateStatusBar(cmd);
	}
	
	/**
	 * Button listeners
	 */
	@FXML
	public void btnSetBaseFrequencyPressed() {
		
		boolean valid = true;
		// channel keeps -1 when the text is not a short.
		short channel = -1;
		
		try {
			channel = Short.parseShort(inputNewFrequencyValue.getText());
			
		}catch(NumberFormatException e) {
			valid = false;
		}
		
		// The value shown to the user as valid or not is the result of validateBaseChannel for
		// channel.
		valid = UUBaseStation.validateBaseChannel(channel);
		
		// Flags the field when invalid and clears the flag when valid.
		setTextFieldHasError(inputNewFrequencyValue, !valid);
		
		if(valid) {
			
			Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
			alert.setTitle("Set Base Channel");
			alert.setHeaderText("Setting the Base Channel will cause the Base Station to restart. All End Devices connected must also be restarted and set to the new channel.");
			alert.setContentText("Continue?");
			// showAndWait blocks until the dialog closes; closing it any way but OK sends nothing.
			Optional<ButtonType> result = alert.showAndWait();
			if (result.isPresent() && result.get() == ButtonType.OK){
				// Continue with action
				cleanInput(inputNewFrequencyValue);
				// The field is cleared only after OK. The model and labelLastFreqValue change only
				// when the success reply arrives.
				PSCommandSetBaseChannel cmd = new PSCommandSetBaseChannel(channel, this);
				this.sendCommandAndUpdateStatusBar(cmd);
			}
		}
		
	}

	@FXML
	public void btnStartPressed(){

		// Start asks for confirmation first; stop, below, sends at once.
		Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
		alert.setTitle("Restart goRAN");
		alert.setHeaderText("Please click the Connect button after 10 seconds");
		alert.setContentText("");
		Optional<ButtonType> result = alert.showAndWait();
		if (result.isPresent() && result.get() == ButtonType.OK){
			//Continue with action
			this.sendCommandAndUpdateStatusBar(new PSCommandRunMode(this, (byte) PSCommandWithOperations.PARAMETER_SET, PSCommandRunMode.RUN_MODE_START));
		}
	}

	@FXML
	public void btnStopPressed(){
		this.sendCommandAndUpdateStatusBar(new PSCommandRunMode(this, (byte) PSCommandWithOperations.PARAMETER_SET, PSCommandRunMode.RUN_MODE_STOP));
	}

	@FXML
	public void getRunModePressed(){
		this.sendCommandGetRunMode();
	}

	public void sendCommandGetRunMode() {
		this.sendCommandAndUpdateStatusBar(new PSCommandRunMode(this, (byte) PSCommandWithOperations.PARAMETER_GET, 0));
	}
	
	/**
	 * Posted with Platform.runLater, so the text changes on the FX application thread whichever
	 * thread calls this.
	 */
	private void updateLabel(final Label label, final String text) {
		Platform.runLater(new Runnable() {
            @Override public void run() {
            	label.setText(text);
            }
		});
		
	}
	
	/**
	 * A row is built only for channels whose model add returns true. Each row has a Remove button
	 * wired to btnRemoveBlacklistedChannelPressed.
	 */
	private void addBlacklistedChannel(int[] channels) {
		
		for(int channel : channels) {
			
			if(devicesController.addBlacklistedChannel(channel)) {
				
				Button btnRemove = new Button();
				// The button id carries the channel number; the handler parses it back as a short
				// to know which channel to remove.
				btnRemove.setId(Integer.toString(channel));
				btnRemove.setText("Remove");
				
				
				EventHandler<ActionEvent> btnHandler = new EventHandler<ActionEvent>(){

					@Override
					public void handle(ActionEvent event) {
						Object source = event.getSource();
				        if (source instanceof Button) {
				        	Button clickedBtn = (Button) source;
				        	ConfigurationViewController.this.btnRemoveBlacklistedChannelPressed(Short.parseShort(clickedBtn.getId()));
				        }
				        
				        event.consume();
					}
				};
				
				btnRemove.setOnAction(btnHandler);
				
				
				HBox channelContainer = new HBox();
				channelContainer.setAlignment(Pos.CENTER_LEFT);
				channelContainer.setSpacing(5);
				// For channel 42 the id is "channel_container_42". removeBlacklistedChannel looks
				// rows up by this exact id, and clearBlacklistedChannels matches its prefix.
				channelContainer.setId("channel_container_"+Integer.toString(channel));
				channelContainer.getChildren().add(new Label("Channel "+ Integer.toString(channel)));
				
				channelContainer.getChildren().add(btnRemove);
				
				// The row is built on the calling thread but attached to the scene on the FX
				// application thread.
				Platform.runLater(new Runnable() {			        
			        @Override public void run() {
			        	blacklistChannelContainer.getChildren().add(channelContainer);
			        }
			      });
			}
			
		}
		
	}
	
	/**
	 * Removes each channel from the model first. The row lookup runs right away on the calling
	 * thread; a channel with no row found only changes the model.
	 */
	private void removeBlacklistedChannel(int[] channels) {
		
		for(int channel : channels) {
			
			this.devicesController.removeBlacklistedChannel(channel);
			
			HBox channelContainer = (HBox) this.blacklistChannelContainer.lookup("#channel_container_"+Integer.toString(channel));
			
			if(channelContainer != null) {
				Platform.runLater(new Runnable() {			        
			        @Override public void run() {
			        	blacklistChannelContainer.getChildren().remove(channelContainer);
			        }
			      });
			}
			
			
		}
		
	}
	
	/**
	 * Removing by id prefix keeps the container's other children, such as the input field and its
	 * button, and drops only channel rows.
	 */
	private void clearBlacklistedChannels() {
		
		devicesController.clearBlacklistedChannels();
		// every channel row, also those of a model reset by a reconnect
		Platform.runLater(() -> blacklistChannelContainer.getChildren().removeIf(row -> row.getId() != null && row.getId().startsWith("channel_container_")));
		
	}
	
	@FXML
	public void btnReadBlacklistChannelsPressed() {
		this.sendCommandGetBlacklistedChannels();
	}

	public void sendCommandGetBlacklistedChannels() {
		// The reply replaces the whole displayed list: rows are cleared, then rebuilt from the
		// channels read.
		this.sendCommandAndUpdateStatusBar(new PSCommandReadBlacklistedChannels(this));
	}
	
	@FXML
	public void btnReadMulticastGroupsPressed() {
		this.sendCommandReadMulticastGroups();
	}
	 
	
	public void sendCommandReadMulticastGroups() {
		PSCommandReadMulticastGroups cmd = new PSCommandReadMulticastGroups(this);
		this.sendCommandAndUpdateStatusBar(cmd);
	}
	
	@FXML
	public void btnAddBlacklistedChannelPressed() {
	
		boolean valid = true;
		ArrayList<Integer> channels = new ArrayList<Integer>();
		
		try {

			// Splits on commas with any surrounding whitespace: "5, 7,9" gives ["5","7","9"].
			// Empty text gives [""], which fails to parse and marks the input invalid.
			List<String> items = Arrays.asList(inputNewBlacklistedChannel.getText().split("\\s*,\\s*"));

			for(String item : items) {

				short channel = Short.parseShort(item);

				// Each channel must lie within the base channel range of PSCommandSetBaseChannel.
				// An out-of-range item clears valid but the loop goes on, and a single bad item
				// stops the whole send.
				if (channel <= PSCommandSetBaseChannel.MAX_BASE_FREQUENCY && channel >= PSCommandSetBaseChannel.MIN_BASE_FREQUENCY){
					channels.add((int) channel);

				}else{
					valid = false;
				}
			}
			
		}catch(NumberFormatException e) {
			valid = false;
		}
		
		setTextFieldHasError(inputNewBlacklistedChannel, !valid);
		
		if(valid) {
			// The boxed list becomes an int[]. Rows for these channels are added only when the
			// success reply comes back.
			this.sendCommandAndUpdateStatusBar(new PSCommandBlacklistChannels(channels.stream().mapToInt(i->i).toArray(), this));
		}
		
	}
	
	@FXML
	public void btnSetBlacklistedChannelsPressed() {
		
		// Sends the channels the model holds now, the same list shown in the dialog. This replaces
		// the device's blacklist with it, or with none when the list is empty.
		Alert alert = new Alert(Alert.AlertType.WARNING);
		alert.setTitle("Set Blacklisted Channels");
		alert.setHeaderText("You are about to override the Blacklisted Channels");
		
		List<Integer> blacklistedChannels = devicesController.getBlacklistedChannels();
		
		StringBuilder sb = new StringBuilder();
		
		if(blacklistedChannels.size() != 0) {
			sb.append("The following channels will be set as blacklisted:\n");
			sb.append(blacklistedChannels.stream()
					.map(Object::toString)
					.collect(Collectors.joining(", ")));
			sb.append("\nAll other channels will not be blacklisted any longer.");
		}
		else {
			sb.append("There will be no blacklisted channels after this action");
		}
		sb.append("\n\nContinue?");
		
		alert.setContentText(sb.toString());
		
		Optional<ButtonType> result = alert.showAndWait();
	    if (result.get() == ButtonType.OK){
	    	int[] channels = devicesController.getBlacklistedChannels().stream().mapToInt(i->i).toArray();
	    	this.sendCommandAndUpdateStatusBar(new PSCommandSetBlacklistedChannels(channels, this));
	    } 
		
	}
	
	/**
	 * Called by a row's Remove button; the row goes away only after a success reply.
	 */
	public void btnRemoveBlacklistedChannelPressed(short channel) {
		
		int[] channels = {channel};
		
		this.sendCommandAndUpdateStatusBar(new PSCommandRemoveBlacklistChannel(channels, this));
		
	}	

	
	/**
	 * Branches are tried in order and the first match wins; some test the command class and others
	 * the response class. A run mode set stores the mode it requested, while a get stores the mode
	 * from the reply. Every failure shows an error dialog and marks the status bar failed.
	 */
	@Override
	public void commandReceivedResponse(PSCommand command) {
		PSCommandResponse resp = command.getResponse();
		if (resp.isSuccess()) {
			setStatusBarCommandSuccess(command);
			if (command instanceof PSCommandRunMode) {
				PSCommandRunMode runModeCmd = (PSCommandRunMode) command;
				if (runModeCmd.isSet()) {
					devicesController.setRunMode(runModeCmd.getMode());
				} else if (resp instanceof PSCommandResponseRunMode) {
					devicesController.setRunMode(((PSCommandResponseRunMode) resp).getMode());
				}
				updateRunMode();
			} else if (resp instanceof PSCommandResponseGetBaseChannel) {
				// Only the base channel reply updates the model; the UL reply below only updates
				// its label.
				int channel = ((PSCommandResponseGetBaseChannel) resp).getBaseChannel();
				devicesController.setBaseFrequency(channel);
				updateLabel(DlLastFreqValue, Integer.toString(channel));
			} else if (resp instanceof PSCommandResponseGetULBaseChannel) {
				updateLabel(UlLastFreqValue, Integer.toString(((PSCommandResponseGetULBaseChannel) resp).getBaseChannel()));
			} else if (command instanceof PSCommandSetBaseChannel) {
				devicesController.setBaseFrequency(((PSCommandSetBaseChannel) command).getChannel());
				updateLabel(labelLastFreqValue, command.getContentString());
			} else if (resp instanceof PSCommandResponseReadBlacklistedChannels) {
				// A blacklist read and a full set both clear first, so the rows match the reply or
				// command exactly.
				clearBlacklistedChannels();
				addBlacklistedChannel(((PSCommandResponseReadBlacklistedChannels) resp).getChannels());
			} else if (command instanceof PSCommandBlacklistChannels) {
				addBlacklistedChannel(((PSCommandBlacklistChannels) command).getChannel());
			} else if (command instanceof PSCommandRemoveBlacklistChannel) {
				removeBlacklistedChannel(((PSCommandRemoveBlacklistChannel) command).getChannel());
			} else if (command instanceof PSCommandSetBlacklistedChannels) {
				clearBlacklistedChannels();
				addBlacklistedChannel(((PSCommandSetBlacklistedChannels) command).getChannel());
			} else if (resp instanceof PSCommandResponseReadMulticastGroups) {
				PSCommandResponseReadMulticastGroups groups = (PSCommandResponseReadMulticastGroups) resp;
				// Only the model is updated; nothing in this view shows multicast groups.
				devicesController.setMulticastGroups(groups.getMulticastGroups(), groups.getDevicesStatusInMulticastGroups());
			}
		} else {
			displayErrorMessage("Error", command.getTypeString() + " failed");
			setStatusBarCommandFailed(command);
		}
	}

	
	// Save current as defaults

	@FXML
	public void btnSaveCurrentAsDefaultPressed(){
		sendCommandSaveCurrentAsDefault();
	}
	
	/**
	 * Sends a command that carries no value.
	 */
	public void sendCommandSaveCurrentAsDefault() {
		PSCommandSetCurrentSettingsAsDefault cmd = new PSCommandSetCurrentSettingsAsDefault(this);
		this.sendCommandAndUpdateStatusBar(cmd);
	}

	/**
	 * Refreshes each parameter view's input from stored data; no commands are sent.
	 */
	private void updateBsParameters() {
		for (BSParameterViewController bsParameterViewController : this.bsParameterVCs) {
			bsParameterViewController.updateInput();
		}		
	}

	/**
	 * The stored mode indexes RUN_MODE_STATUS: 1 gives "CONNECTED". null, or a mode of 2 or more,
	 * gives "Connecting.....".
	 */
	private void updateRunMode() {
		Integer mode = this.devicesController.getRunMode();

		String modeStr = "Connecting.....";

		if(mode != null && mode < RUN_MODE_STATUS.length){
			modeStr = RUN_MODE_STATUS[mode];
		}
		
		this.setLabelText(labelLastRunMode, modeStr);
	}

	/**
	 * Joins the version bytes with dots: {1,2,3} gives "ENB Controller Version : 1.2.3". Bytes
	 * print as signed decimals.
	 */
	private void updateBSVersion() {

		String str = "";
		String sBsVersion = "";

		byte [] bsVersion = devicesController.getBsVersion();
		
		if(bsVersion != null){
			
			sBsVersion = "";

			str = str + "ENB Controller Version ";

			for (int i = 0; i < bsVersion.length ; i++){
				sBsVersion += bsVersion[i];
				if (bsVersion.length - 1 != i){
					sBsVersion += ".";
				}
			}
			str += ": ";
			str += sBsVersion;
		}
		else
		{
			str = "No ENB Controller Version";
		}
		// Sets the text directly, not through Platform.runLater, so this must run on the FX
		// application thread.
		this.labelBSVersion.setText(str);
	}

	/**
	 * Reloads the view from stored model data only and sends nothing to the base station.
	 */
	@Override
	public void doReloadView() {
		updateBsParameters();
		updateBSVersion();
	}
	
}
