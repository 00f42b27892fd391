/*
 * JavaFX controller for one row describing a bit field of an FPGA register. It shows the field's
 * name, bit range, current and default values as hex sized to the field width, and whether it is
 * read-only or read/write. Only writable fields can be edited. Leaving the input runs
 * validateInput, which writes a valid value back into the FPGARegisterField. setFrom32Bit updates
 * writable fields from a whole register value and refreshes the text.
 */
package bratatix.wp.view;

import java.nio.ByteBuffer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.css.PseudoClass;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import bratatix.utils.DatatypeConverter;
import bratatix.wp.model.fpga.FPGARegisterField;
import bratatix.wp.model.fpga.FPGARegister;

public class FPGARegisterFieldController {

	@FXML private Label labelName;
	@FXML private Label labelMsb;
	@FXML private Label labelLsb;
	@FXML private TextField inputValue;
	
	@FXML private Label labelDefault;
	@FXML private Label labelWrite;
	@FXML private Label labelDescription;
	
	private FPGARegisterField registerField;
	
	public FPGARegisterFieldController(FPGARegisterField registerField) {
		this.registerField = registerField;
	}
	/**
	 * The FXML loader calls this after injecting the labels, and it fills them from registerField.
	 */
	public void initialize() {
		labelName.setText(registerField.getName());
		labelLsb.setText(Integer.toString(registerField.getLsb()));
		labelMsb.setText(Integer.toString(registerField.getMsb()));
		inputValue.setText(getTextForValue(registerField.getValue()));
		inputValue.setEditable(registerField.isWritable());
		inputValue.setDisable(!registerField.isWritable());
		
		labelDefault.setText(getTextForValue(registerField.getDefaultValue()));
		
		String writeText = (registerField.isWritable()) ? "R/W" : "R";
		labelWrite.setText(writeText);
		labelDescription.setText(registerField.getDescription());
		
		//Validate when focus lost
		inputValue.focusedProperty().addListener(new ChangeListener<Boolean>() {
		    @Override
		    public void changed(ObservableValue<? extends Boolean> observable, Boolean oldPropertyValue, Boolean newPropertyValue) {
		        // Runs only when focus is lost, so the field is not validated while the user is
		        // still typing.
		        if (!newPropertyValue) {
		        	validateInput(true);
		        }
		    }
		});
	}

	/**
	 * The value is written as a big-endian int into a buffer of BYTES_FOR_FPGA_REGISTER bytes and
	 * printed as hex. Only the trailing digits that cover the field width are kept.
	 */
	private String getTextForValue(int value) {
	    ByteBuffer buffer = ByteBuffer.allocate(FPGARegister.BYTES_FOR_FPGA_REGISTER);
	    buffer.putInt(value);
	    String hex = DatatypeConverter.printHexBinary(buffer.array());
	    // Rounds the bit width up to whole hex digits: msb 7 and lsb 0 give (8+3)>>2 = 2 digits,
	    // and msb 4 and lsb 0 give (5+3)>>2 = 2 digits.
	    int charForBytes = ((registerField.getMsb() - registerField.getLsb() + 1 + 3) >> 2);
	    return hex.substring(hex.length()-charForBytes, hex.length());
	}
	
	/**
	 * Accepts 1 to 8 hex digits and stores the value only if registerField.validateValue approves
	 * it. Empty input, longer input or a parse failure marks the field as invalid.
	 */
	public boolean validateInput(boolean save) {
		boolean valid = false;
		int intValue = 0;
		String valueStr = inputValue.getText();
		if (valueStr.length() > 0 && valueStr.length() <= 8) {
		try {
			if (valueStr.length() < 8) {
				// A new char array holds '\0' characters, which are turned into '0' padding: "1F"
				// becomes "0000001F".
				valueStr = new String(new char[8 - valueStr.length()]).replace("\0", "0") + valueStr;
			}
			// Parsing as unsigned lets values above Integer.MAX_VALUE through; "FFFFFFFF" becomes
			// -1 instead of throwing.
			intValue = Integer.parseUnsignedInt(valueStr,16);
			valid = registerField.validateValue(intValue);
			
			if (valid) {
				registerField.setValue(intValue);
				
			}
		} catch (Exception e) {
		
			valid = false;
		}
		}

		setFieldWithError(!valid);
		return valid;
		
	}
	
	private void setFieldWithError(boolean error) {
		// Toggles the "error" pseudo-class, so the stylesheet decides how an invalid value is
		// shown.
		PseudoClass errorClass = PseudoClass.getPseudoClass("error");
		inputValue.pseudoClassStateChanged(errorClass, error);
	}
	
	
	/**
	 * Read-only fields keep their model value, but the error mark is cleared and the text
	 * refreshed in every case.
	 */
	public void setFrom32Bit(int value) {
		//only modify values of read/write registers
		if (registerField.isWritable()) {
			registerField.setFrom32Bit(value);
		}
		setFieldWithError(false);
		inputValue.setText(getTextForValue(registerField.getValue()));
	}
}
