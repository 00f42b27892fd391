/*
 * Sends AT command text typed by the user to the device and keeps an input history for it.
 * Pressing Send validates the text, marks the field, records the entry, clears the field, sends a
 * PSCommandATCommand with this controller as delegate, and echoes the text into the text area. The
 * reply comes back later through commandReceivedResponse, which sets the status bar.
 */
package bratatix.wp.view;

import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;

import bratatix.utils.view.InputHistoryHandler;
import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.model.messages.pscommands.PSCommand;
import bratatix.wp.model.messages.pscommands.PSCommandATCommand;
import bratatix.wp.model.messages.pscommands.PSCommandDelegate;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponse;

public class ATCommandViewController extends TestModeViewController implements PSCommandDelegate {

	@FXML
	private TextField textFieldInput;
	@FXML
	private Button btnSend;
	
	/**
	 * Created in initialize, once the FXML field has been injected; btnSendPressed relies on it
	 * being set.
	 */
	private InputHistoryHandler inputCommandHistoryHandler = null;
		
	public ATCommandViewController(DevicesController devicesController,
								   MessageController messageController,
								   CommandStatusReceiver commandStatusReceiver) {
		super(devicesController, messageController, commandStatusReceiver);
	}
	
	// PUBLIC FUNCTIONS
	//------------------------------------------------------------------------ 
	
	@Override
	public void initialize() {
		super.initialize();
		this.inputCommandHistoryHandler = new InputHistoryHandler(this.textFieldInput);
	}
	
	@Override
	public void commandReceivedResponse(PSCommand command) {
		super.commandReceivedResponse(command);
		PSCommandResponse resp = command.getResponse();
		// Runs after the superclass handling; the status bar shows the type and content on
		// success, or a failure line.
		if (resp.isSuccess()) {
			this.setStatusBarCommandSuccess(command);
		} else {
			setStatusBarCommandFailed(command);
		}
	}
	
	@Override
	public void updateTestModesFailed() {
	}
	
	// PRIVATE FUNCTIONS
	//------------------------------------------------------------------------
	
	private boolean validateInput(String input) {
		// Accepts only non-empty text that US-ASCII can encode in full: "AT+CSQ" passes, while ""
		// or text holding an accented letter returns false.
		boolean valid = false;
		if (input.length() > 0) {
			
			CharsetEncoder asciiEncoder = StandardCharsets.US_ASCII.newEncoder(); // or "ISO-8859-1" for ISO Latin 1
			valid = asciiEncoder.canEncode(input);
					
		}
		return valid;
	}
	
	// ACTION HANDLERS
	//------------------------------------------------------------------------
	
	@FXML
	public void btnSendPressed() {
		String input = this.textFieldInput.getText();
		
		boolean valid = validateInput(input);
		this.setTextFieldHasError(this.textFieldInput, !valid);
		if (valid) {
			PSCommandATCommand cmd = new PSCommandATCommand(input, this);
			if (input.length() > 0) {
				inputCommandHistoryHandler.addCommandToHistory(input);
			}
			inputCommandHistoryHandler.resetPosition();
			cleanInput(textFieldInput);
			// The one-argument overload sends without writing a "Sent command" status line; the
			// echo below uses the local copy of the text, not the field being cleared.
			sendCommandAndUpdateStatusBar(cmd);
			appendToTextArea(textArea, input + "\n");
		}
	}
}
