/*
 * Shows one SDR parameter, looked up in DevicesController by the id given at construction, and
 * lets the user write a new value to the device. initialize fills the labels and input from that
 * parameter. buttonSetParameterPressed parses the input into the parameter object and sends a
 * PSCommandSDRSet. commandReceivedResponse, called with the command's outcome, stores the
 * confirmed value back into DevicesController, and updateInput re-reads the stored value into the
 * field.
 */
package bratatix.wp.view;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.model.messages.pscommands.PSCommand;
import bratatix.wp.model.messages.pscommands.PSCommandDelegate;
import bratatix.wp.model.messages.pscommands.PSCommandSDRSet;
import bratatix.wp.model.sdr.SDRParameter;

public class SDRParameterViewController extends BaseViewController implements PSCommandDelegate {
	/**
	 * Key for every getSDRParameterForId lookup, so each call sees DevicesController's current
	 * parameter for this id.
	 */
	private int parameterId;

	@FXML
	private TextField input;
	
	@FXML
	private Label labelName;

	@FXML
	private Label labelDefault;

	@FXML
	private Label labelMin;

	@FXML
	private Label labelMax;
	
	@FXML
	private Label labelStep;
	
	@FXML
	private Label labelDescription;
	
	public SDRParameterViewController(DevicesController devicesController, MessageController messageController, CommandStatusReceiver commandStatusReceiver, int parameterId) {
		super(devicesController, messageController, commandStatusReceiver);
		
		this.parameterId = parameterId;
	}

	public void initialize() {
		SDRParameter param = devicesController.getSDRParameterForId(parameterId);
		// With no parameter for the id, the labels and input keep whatever the FXML set.
		if (param != null) {
			labelName.setText(param.getName());
			labelMin.setText("Min: "+param.getMinStr());
			labelMax.setText("Max: "+param.getMaxStr());
			labelStep.setText("Step: "+param.getStepStr());
			labelDefault.setText("Default: "+param.getDefaultStr());
			labelDescription.setText(param.getDescription());

			input.setText(param.getValueStr());

		}

		
	}
	
	@Override
	public void doReloadView() {
		
	}
	

	@Override
	public void commandReceivedResponse(PSCommand command) {
		if (command.getResponse().isSuccess()) {
			setStatusBarCommandSuccess(command);
			if ( command instanceof PSCommandSDRSet ) {
				// Only a set command writes back: the id and value come from the parameter the
				// command carried, and the field is then marked successful.
				devicesController.setSDRParameterValue(((PSCommandSDRSet)command).getSdrParameter().getId(), ((PSCommandSDRSet)command).getSdrParameter().getValueStr());
				setTextFieldIsSuccessful(input, true);
			}
		} else {
			displayErrorMessage("Error", "Set "+command.getTypeString()+" failed");
			setStatusBarCommandFailed(command);
		}
	}
	
	public void buttonSetParameterPressed() {
		PSCommandSDRSet cmd = null;
		synchronized (this) {
			SDRParameter param = devicesController.getSDRParameterForId(parameterId);
			// setValueFromString both checks the text and stores it in the parameter object. A
			// false result means no command is built and the field is flagged as an error; any
			// earlier success marking is cleared in both cases.
			boolean valid = param.setValueFromString(input.getText());
			setTextFieldIsSuccessful(input, false);
			setTextFieldHasError(input, !valid);
			if (valid) {
				cmd = new PSCommandSDRSet(this, param);
			}
			
		}
		if (cmd != null) {
			// Sent outside the lock, after the parameter has already been updated.
			sendCommandAndUpdateStatusBar(cmd);
		}
	}
	
	public void updateInput() {
		SDRParameter param = devicesController.getSDRParameterForId(parameterId);
		input.setText(param.getValueStr());
	}
	
}
