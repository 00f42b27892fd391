/*
 * Shows one base-station parameter, picked by its index in DevicesController, and lets the user
 * read it from the device or write it there. The set and get actions build a PSCommandParameter
 * from a new BSParameter based on the stored one and send it. commandReceivedResponse writes the
 * confirmed value back into DevicesController under the same index, and updateInput renders the
 * stored value as readable text on the FX thread. Commands are built inside synchronized(this)
 * blocks and sent after leaving them.
 */
package bratatix.wp.view;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.model.bsparameters.BSParameter;
import bratatix.wp.model.messages.pscommands.PSCommand;
import bratatix.wp.model.messages.pscommands.PSCommandDelegate;
import bratatix.wp.model.messages.pscommands.PSCommandParameter;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponseBSParameter;
import bratatix.wp.model.messages.pscommands.PSCommandWithOperations;

public class BSParameterViewController extends BaseViewController implements PSCommandDelegate {

	/**
	 * Index of the parameter in DevicesController; every lookup and every stored result goes
	 * through it.
	 */
	private int parameterIdx;

	@FXML
	private TextField input;
	@FXML
	private Label labelName;
	@FXML
	private Label labelValue;
	@FXML
	private Label labelMin;
	@FXML
	private Label labelMax;
	@FXML
	private Label labelDescription;

	public BSParameterViewController(DevicesController devicesController, MessageController messageController,
			CommandStatusReceiver commandStatusReceiver, int parameterIdx) {
		super(devicesController, messageController, commandStatusReceiver);
		this.parameterIdx = parameterIdx;
	}

	@Override
	public void doReloadView() {
	}

	public void initialize() {

		BSParameter param = this.devicesController.getBSParameterForIdx(this.parameterIdx);

		if (param != null) {

			labelName.setText(param.getUiName());
			// Min and max labels are hidden; this first value text carries a "Value: " prefix that
			// updateInput later replaces with text that has no prefix.
			labelMin.setVisible(false);
			labelMax.setVisible(false);
			labelValue.setText("Value: " + param.getValueString());
			labelDescription.setText(param.getDescription());
		}
	}

	// PSCommandDelegate
	//--------------------------------------------------------------------------------------

	@Override
	public void commandReceivedResponse(PSCommand command) {
		if (command.getResponse().isSuccess()) {
			this.setStatusBarCommandSuccess(command);
			if (command instanceof PSCommandParameter) {
				PSCommandParameter psCommandParameter = (PSCommandParameter) command;
				if (psCommandParameter.isSet()) {
					// For a set, the value taken from the command itself is stored once the device
					// reports success.
					this.devicesController.setBSParameterValue(this.parameterIdx, psCommandParameter.getLongValue());
				} else if (psCommandParameter.isGet()
						&& command.getResponse() instanceof PSCommandResponseBSParameter) {
					PSCommandResponseBSParameter resp = (PSCommandResponseBSParameter) command.getResponse();
					this.devicesController.setBSParameterValue(this.parameterIdx, resp.getValue());

				}
			}
		} else {
			this.displayErrorMessage("Error", command.getTypeString() + " failed");
			setStatusBarCommandFailed(command);
		}
	}

	// Actions
	//----------------------------------------------------------------------------

	public void buttonSetParameterPressed() {

		PSCommandParameter cmd = null;
		boolean valid = false;

		synchronized (this) {

			BSParameter paramToSend = new BSParameter(this.devicesController.getBSParameterForIdx(this.parameterIdx));

			// These two parameters are never written from here: no command is built and the field
			// styling is left untouched.
			if (paramToSend.getName().equals("S1_STATUS") || paramToSend.getName().equals("ENB_MODE")) {
				// NOP

			} else {

				Long value = null;
				try {
					// Non-numeric text such as "abc" throws and counts as invalid, as does a
					// number that validateValue rejects.
					value = Long.parseLong(this.input.getText());
					valid = paramToSend.validateValue(value);
				} catch (Exception e) {
					valid = false;
				}

				setTextFieldIsSuccessful(input, false);
				setTextFieldHasError(input, !valid);
				if (valid) {
					paramToSend.setValue(value);
					cmd = new PSCommandParameter(this, paramToSend, (byte) PSCommandWithOperations.PARAMETER_SET);
					input.setText("");
				}
			}
		}
		if (cmd != null) {
			this.sendCommandAndUpdateStatusBar(cmd);
		}
	}

	public void buttonGetParameterPressed() {
		sendCommandGetParameter(true);
	}

	/**
	 * Builds a get command whose parameter value is cleared. When displayInUI is true it sends the
	 * command through the base helper; otherwise it sends it straight through the
	 * MessageController, which skips the helper's cleanData call. The command is returned so the
	 * caller can track it.
	 */
	public PSCommandParameter sendCommandGetParameter(boolean displayInUI) {

		PSCommandParameter cmd = null;

		synchronized (this) {

			BSParameter paramToSend = new BSParameter(this.devicesController.getBSParameterForIdx(this.parameterIdx));

			paramToSend.setValue(null);
			cmd = new PSCommandParameter(this, paramToSend, (byte) PSCommandWithOperations.PARAMETER_GET);
		}
		if (cmd != null) {
			if (displayInUI) {
				this.sendCommandAndUpdateStatusBar(cmd);
			} else {
				messageController.sendMessage(cmd);
			}
		}
		return cmd;
	}

	/**
	 * Builds the same get command as sendCommandGetParameter, but does not send it and takes no
	 * lock; the caller decides when to send it.
	 */
	public PSCommandParameter getCommandGetParameter() {

		PSCommandParameter cmd = null;
		BSParameter paramToSend = new BSParameter(this.devicesController.getBSParameterForIdx(this.parameterIdx));

		paramToSend.setValue(null);
		cmd = new PSCommandParameter(this, paramToSend, (byte) PSCommandWithOperations.PARAMETER_GET);
		return cmd;
	}

	public void updateInput() {
		BSParameter param = this.devicesController.getBSParameterForIdx(this.parameterIdx);
		if (param != null) {

			// compareTo returning 0 means the strings are equal. Known names get readable text:
			// ENB_MODE "0" shows "LTE-M", "1" shows "NB-IoT", and any other value shows "N/A";
			// BS_TX_PWR "20" shows "20 dBm".
			if (param.getName().compareTo("ENB_MODE") == 0) {
				if (param.getValueString().compareTo("0") == 0) {
					setLabelText(labelValue, "LTE-M");
				} else if (param.getValueString().compareTo("1") == 0) {
					setLabelText(labelValue, "NB-IoT");
				} else {
					setLabelText(labelValue, "N/A");
				}
			} else if (param.getName().compareTo("S1_STATUS") == 0) {
				// For both status parameters only "1" reads as Connected; every other value, an
				// empty one included, shows Disconnected.
				if (param.getValueString().compareTo("1") == 0) {
					setLabelText(labelValue, "Connected");
				} else {
					setLabelText(labelValue, "Disconnected");
				}
			} else if (param.getName().compareTo("S6_STATUS") == 0) {
				if (param.getValueString().compareTo("1") == 0) {
					setLabelText(labelValue, "Connected");
				} else {
					setLabelText(labelValue, "Disconnected");
				}
			} else if (param.getName().compareTo("BS_TX_PWR") == 0) {
				setLabelText(labelValue, param.getValueString() + " dBm");
			} else {

				setLabelText(labelValue, param.getValueString());
			}
		}
	}

}
