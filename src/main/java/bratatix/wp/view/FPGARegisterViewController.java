package bratatix.wp.view;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.css.PseudoClass;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

import bratatix.utils.DatatypeConverter;
import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.model.fpga.FPGARegister;
import bratatix.wp.model.fpga.FPGARegisterField;
import bratatix.wp.model.fpga.FPGARegisterObserver;
import bratatix.wp.model.messages.pscommands.PSCommand;
import bratatix.wp.model.messages.pscommands.PSCommandDelegate;
import bratatix.wp.model.messages.pscommands.PSCommandFPGAReadRegisters;
import bratatix.wp.model.messages.pscommands.PSCommandFPGASetRegister;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponseFPGAReadRegister;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponseFPGASetRegister;
import bratatix.wp.util.ApplicationLogger;

/**
 * View Controller to manage Interaction with GUI for an FPGARegister
 */
public class FPGARegisterViewController extends BaseViewController implements FPGARegisterObserver, PSCommandDelegate
{
    /**
     * Size of one register in bytes; the hex text is therefore exactly 8 characters and read/write
     * responses must carry exactly 4 bytes.
     */
    public static final int BYTES_PER_REGISTER = 4;
    @FXML
    private TextField regValueTextField;                //!< TextField to show/enter value for the Register

    @FXML
    private VBox fieldsVBOX;                            //!< Vertical Box to show the fields

    private FPGARegister register;  //!< The register being managed by this view
    private List<FPGARegisterFieldController> fieldControllers; //!< list to handle view and interaction with the registers fields

    /**
     * Construct a Controller to handle a FPGARegister View
     *
     * @param register - The register to use
     * @param messageController - the messageController instance
     * @param devicesController - a devicesController instance (if all the registers need to be set )
     * @param commandStatusReceiver - a statusBar instance to notify the user
     */
    public FPGARegisterViewController(FPGARegister register, MessageController messageController, DevicesController devicesController, CommandStatusReceiver commandStatusReceiver) {
        super(devicesController, messageController, commandStatusReceiver);
        this.register = register;
        this.fieldControllers = new ArrayList<>();
        // Observe the register so that any change to its value, whether from the device or from
        // another view, refreshes this view through registerChanged.
        this.register.addObserver(this);
    }

    public void initialize() {
        //load registers and fields
        setRegisterInputText();

        // Each field gets its own loader, because a controller is attached to a loader before it
        // loads and every field needs a separate controller.
        for(FPGARegisterField field : register.getFields()) {                     //create dynamic fields view and controller
            try {
                FPGARegisterFieldController fieldVC = new FPGARegisterFieldController(field);
                FXMLLoader fpgaRegisterFieldLoader = new FXMLLoader(getClass().getResource("/main/resources/bratatix/wp/admin/FPGARegisterFieldView.fxml"));
                fpgaRegisterFieldLoader.setController(fieldVC);
                Parent registerPane = fpgaRegisterFieldLoader.load();

                //add to the view
                fieldsVBOX.getChildren().add(registerPane);
                // The controller is kept only if its view loaded; setRegisterInputText and
                // validateInput push values only to fields in this list.
                fieldControllers.add(fieldVC);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        //Add listener to reg (table or individual register) value text field, when focus is lost update register or table
        regValueTextField.focusedProperty().addListener(new ChangeListener<Boolean>()
        {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldPropertyValue, Boolean newPropertyValue)
            {
                // Validate only on focus loss (newPropertyValue false), not on focus gain, so the
                // user can finish typing.
                if (!newPropertyValue)
                {
                    validateInputAndSet();
                }
            }
        });
    }

    /**
     * get the input and set it to the register
     */
    private void validateInputAndSet() {
        boolean valid = validateInput(true);
        if (valid) setRegisterInputText();
    }

    /**
     * set the text representing the value of the register into the text field
     */
    private void setRegisterInputText() {
        // Big-endian puts the most significant byte first, so the text reads like the number:
        // 0x12345678 shows as "12345678".
        ByteBuffer buffer = ByteBuffer.allocate(BYTES_PER_REGISTER);
        int int32val = register.getAs32Bit();
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.putInt(int32val);
        String str = DatatypeConverter.printHexBinary(buffer.array());
        regValueTextField.setText(str);
        for(FPGARegisterFieldController fpgaRegisterFieldController :  fieldControllers){
            // Fields are refreshed from the same 32-bit value as the text, so text and fields show
            // the same register state.
            fpgaRegisterFieldController.setFrom32Bit(int32val);
        }
    }

    /**
     * Check if input from the view is valid
     * @param save indicate  Whether or not the register must be set to the validated value
     * @return <code>true</code> - if valid otherwise <code>false</code>
     */
    public boolean validateInput(boolean save) {
        boolean valid = false;
        int intValue = 0;
        String str = regValueTextField.getText();
        // Exactly 8 hex digits are accepted; shorter or longer text is rejected without parsing.
        if (str.length() == 2 * BYTES_PER_REGISTER) {                 //string length must be double word to represent 32-bit number
            try {
                // Unsigned parse accepts the full 32-bit range; "FFFFFFFF" becomes -1 as an int,
                // which is the same bit pattern.
                intValue = Integer.parseUnsignedInt(str,16);
                valid = true;
            } catch (Exception e) {
                valid = false;
            }
        }
        else ApplicationLogger.debug("FPGA validateInput: str length invalid");
        // With save false, only the error styling is updated and no field changes.
        if (valid && save) {
            for(FPGARegisterFieldController fpgaRegisterFieldController :  fieldControllers){
                fpgaRegisterFieldController.setFrom32Bit(intValue);
            }
        }
        // The error style is always set or cleared, so a corrected value removes an earlier error
        // mark.
        setFieldWithError(!valid);
        return valid;
    }

    /**
     * mark the register as possessing error or not
     * @param error whether to set the error class or unset it
     */
    private void setFieldWithError(boolean error) {
        PseudoClass errorClass = PseudoClass.getPseudoClass("error");
        regValueTextField.pseudoClassStateChanged(errorClass, error);
    }

    @FXML
    public void setButtonPressed() {
        validateInputAndSet();
    }

    @FXML
    public void writeButtonPressed() {
        boolean valid = true;
        for(FPGARegisterFieldController fieldVC : fieldControllers) {
            // The && short-circuits, so once one field fails, the fields after it are not
            // validated or marked.
            valid = valid && fieldVC.validateInput(true);
        }
        if (valid) {
            PSCommandFPGASetRegister cmd = new PSCommandFPGASetRegister(register, this);
            cmd.setDelegate(this);
            sendCommandAndUpdateStatusBar(cmd);
        }
    }

    private void setRegisterFromResponse(PSCommandResponseFPGAReadRegister response)
    {
        // A response for all registers is handed to devicesController, which distributes the
        // content; it is not applied to this register alone.
        if (response.getRegisterIdx() == (byte) PSCommandFPGAReadRegisters.READ_ALL_REGISTERS) // All registers
        {
            devicesController.setAllFPGARegisters(response.getRegisterContent());
        }
        else if (response.getRegisterIdx() == (byte)(0xFF & register.getIndex()))
        {
            // Make sure exactly 4 bytes are received
            if (response.getRegisterContent().length == BYTES_PER_REGISTER)
            {
                // Register content on the wire is little-endian: bytes 78 56 34 12 give
                // 0x12345678.
                ByteBuffer buff = ByteBuffer.wrap(response.getRegisterContent()).order(ByteOrder.LITTLE_ENDIAN);
                // Setting the model value notifies observers, and registerChanged then redraws the
                // text and fields.
                register.setFrom32Bit(buff.getInt());
            }
            else System.err.println("Discard command response. Received " + response.getRegisterContent().length + " bytes instead of 4");
        }
        else System.err.println("Discard command response. Register indexes don't match");
    }

    @FXML
    public void readButtonPressed() {
        sendCommandAndUpdateStatusBar(new PSCommandFPGAReadRegisters(register, this));
    }



    @Override
    public void doReloadView() {

    }

    @Override
    public void registerChanged() {
        // A value coming from the model is taken as valid, so any earlier input error mark is
        // cleared.
        setRegisterInputText();
        setFieldWithError(false);
    }

    @Override
    public void commandReceivedResponse(PSCommand command) {
        if (command.getResponse().isSuccess()) {
            setStatusBarCommandSuccess(command); //show status to user
            // Both read and set responses carry register content that is applied to the view;
            // other command or response types are ignored.
            if ( (command instanceof PSCommandFPGAReadRegisters && command.getResponse() instanceof PSCommandResponseFPGAReadRegister) ||
                 (command instanceof PSCommandFPGASetRegister && command.getResponse() instanceof PSCommandResponseFPGASetRegister) ) {
                PSCommandResponseFPGAReadRegister resp = (PSCommandResponseFPGAReadRegister) command.getResponse();
                setRegisterFromResponse(resp);
            }
        }
        else {
            displayErrorMessage("Error", "The command failed");
            setStatusBarCommandFailed(command);
        }

    }


    /**
     * get the register contents
     * @return int32 value of the register
     */
    public int getRegisterContent() {
        return register.getAs32Bit();
    }

}
