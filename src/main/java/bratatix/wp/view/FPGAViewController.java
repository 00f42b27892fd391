package bratatix.wp.view;

import java.io.IOException;
import java.util.ArrayList;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.model.fpga.FPGARegister;

/**
 * View Controller Class to allow interaction with the FPGA Registers
 */
public class FPGAViewController extends BaseViewController {

    /**
     * Holds one tab per FPGA register, created in initialize.
     */
    @FXML
    private TabPane tabPane; //!< TabPane to Show the Registers each in a tab

    private ArrayList<FPGARegisterViewController> registerControllers;   //!<List of Controllers to control the FPGA Registers display and interaction

    /**
     * Constructor the View for FPGA
     * @param devicesController - passed to the Register controllers, used also to init the fpga registers info
     * @param messageController - passed to the Register controllers
     * @param commandStatusReceiver - passed to the register controllers
     */
    public FPGAViewController(DevicesController devicesController, MessageController messageController, CommandStatusReceiver commandStatusReceiver) {
        super(devicesController, messageController, commandStatusReceiver);
        registerControllers = new ArrayList<>();
    }


    /**
     * Builds one tab per register that devicesController reports, in the order it returns them.
     */
    public void initialize() {
        //load registers

        for (FPGARegister fpgaRegister : devicesController.getFpgaRegisters()) {//create tabs for each register
            // A new loader is needed per register, since each loads its own view with its own
            // controller.
            FXMLLoader fpgaRegisterLoader = new FXMLLoader(getClass().getResource("/main/resources/bratatix/wp/admin/FPGARegisterView.fxml"));
            try {
                FPGARegisterViewController registerController = new FPGARegisterViewController(fpgaRegister, messageController, devicesController, commandStatusReceiver);
                // The controller is added before loading, so it stays in the list even if loading
                // its view fails.
                registerControllers.add(registerController);
                fpgaRegisterLoader.setController(registerController);
                Parent registerPane = fpgaRegisterLoader.load();
                Tab tab = new Tab();
                // The tab title uses the register index, so indexes shown here match those used in
                // register commands.
                tab.setText("Reg" + fpgaRegister.getIndex());
                tab.setContent(registerPane);
                tabPane.getTabs().add(tab);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Get Controllers associated with the FPGA Registers i.e. each controller within a tab
     * @return Arraylist of Controllers
     */
    public ArrayList<FPGARegisterViewController> getRegisterControllers() {
        // Returns the live list, not a copy.
        return registerControllers;
    }

    @Override
    public void doReloadView() {

    }
}
