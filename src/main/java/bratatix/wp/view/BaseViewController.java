/*
 * Shared base for view controllers: it holds the device, message and status-bar collaborators. It
 * also offers helpers to send commands, report their outcome, show alerts, validate integer fields
 * and update controls. Alerts, text clears, label changes and text-area appends are posted with
 * Platform.runLater, so they run later on the FX thread and can be requested from any thread.
 */
package bratatix.wp.view;

import javafx.application.Platform;
import javafx.css.PseudoClass;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.model.messages.pscommands.PSCommand;

public abstract class BaseViewController extends RefreshableViewController {
	
	protected DevicesController 		devicesController;
	protected MessageController 		messageController;
	protected CommandStatusReceiver 	commandStatusReceiver;
	
	public BaseViewController(DevicesController devicesController, 
							  MessageController messageController, 
							  CommandStatusReceiver commandStatusReceiver) {
		this.devicesController = devicesController;
		this.messageController = messageController;
		this.commandStatusReceiver = commandStatusReceiver;
	}
	
	/**
	 * Toggles the "error" CSS pseudo-class, which stylesheets can use to mark the field; passing
	 * false removes the mark.
	 */
	protected void setTextFieldHasError(TextField textField, boolean hasError) {
		PseudoClass errorClass = PseudoClass.getPseudoClass("error");
		textField.pseudoClassStateChanged(errorClass, hasError);
	}
	
	protected void setTextFieldIsSuccessful(TextField textField, boolean successful) {
		PseudoClass errorClass = PseudoClass.getPseudoClass("success");
		textField.pseudoClassStateChanged(errorClass, successful);
	}
	
	/**
	 * Order matters: the message is sent and, when setBar is true, the status text is built before
	 * cleanData runs on the command.
	 */
	protected void sendCommandAndUpdateStatusBar(PSCommand command, boolean setBar) {
		this.messageController.sendMessage(command);
		if (setBar) {
			this.commandStatusReceiver.setLastStatus("Sent command " + command.getTypeString());
		}
		command.cleanData();
	}
	
	protected void sendCommandAndUpdateStatusBar(PSCommand command) {
		// Sends without writing any status line.
		sendCommandAndUpdateStatusBar(command,false);
	}
	
	protected void setStatusBarCommandFailed(PSCommand command) {
		this.commandStatusReceiver.setLastStatus("Command " + command.getTypeString() + " failed");
	}
	
	protected void setStatusBarCommandSuccess(PSCommand command) {
		this.commandStatusReceiver.setLastStatus(
				"Command executed succesfully: " +
				command.getTypeString() + 
				"; " + 
				command.getContentString());
	}
	
	protected void displayErrorMessage(final String title, final String error) {
		displayMessage(title, error, Alert.AlertType.ERROR);
	}
	
	protected void displayWarningMessage(final String title, final String message) {
		displayMessage(title, message, Alert.AlertType.WARNING);
	}
	
	protected void displayInfoMessage(final String title, final String message) {
		displayMessage(title, message, Alert.AlertType.INFORMATION);
	}
	
	/**
	 * showAndWait runs inside the posted task, so the caller returns at once and is not blocked by
	 * the dialog.
	 */
	protected void displayMessage(final String title, final String message, final Alert.AlertType alertType) {
		Platform.runLater(new Runnable() {

			@Override
			public void run() {
				Alert alert = new Alert(alertType);
				alert.setTitle(title);
				alert.setContentText(message);
				alert.showAndWait();
			}
		});
	}
	
	/**
	 * Bounds are inclusive. With min 0 and max 4096, "4096" returns 4096, while "5000" or "abc"
	 * returns null, and the field gets the error mark in both failing cases.
	 */
	protected Integer validateAndGetIntegerTextFieldMinMax(TextField textField, int min, int max) {
		boolean error = false;
		int value = -1;
		try {
			value = Integer.parseInt(textField.getText());
			if (value < min || value > max) {
				error = true;
			}
		} catch (Exception e) {
			error = true;
		}
		this.setTextFieldHasError(textField, error);
		if (!error) {
			return value;
		}
		return null;
	}
	
	/**
	 * Returns the parsed number only when it equals one of the given values: with {1, 2, 4}, "2"
	 * returns 2 and "3" returns null; an empty array rejects every input.
	 */
	protected Integer validateAndGetIntegerTextFieldSetValues(TextField textField, Integer[] values) {
		boolean error = false;
		int value = -1;
		boolean match = false;
		try {
			value = Integer.parseInt(textField.getText());
			for(int i=0; i<values.length && !match; ++i) {
				match = (value == values[i]);
			}
		} catch (Exception e) {
			error = true;
		}
		this.setTextFieldHasError(textField, error || !match);
		if (!error && match) {
			return value;
		}
		return null;
	}
	
	protected void cleanInput(TextField input) {
		cleanInput(input,"");
	}
	
	/**
	 * The text changes only when the FX thread runs the task, so reading the field right after
	 * this call still gives the old text.
	 */
	protected void cleanInput(final TextField input, final String text) {
		Platform.runLater(new Runnable() {

			@Override
			public void run() {
				input.setText(text);
			}
			
		});
	}
	
	protected void setLabelText(final Label label, final String text) {
		Platform.runLater(new Runnable() {

			@Override
			public void run() {
				label.setText(text);
			}
			
		});
	}
	
	protected void appendToTextArea(final TextArea textArea, final String text) {
		Platform.runLater(new Runnable() {

			@Override
			public void run() {
				textArea.appendText(text);
			}
			
		});
	}
}
