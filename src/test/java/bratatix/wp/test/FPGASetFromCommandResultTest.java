/*
 * Checks that a read-registers response spreads out to the FPGA view's register controllers. setUp
 * wires a DevicesController, a MessageController and an FPGAViewController loaded from the admin
 * FPGA FXML view. The test builds a payload of a two-byte header plus one random int per register
 * controller and hands it to a read command. It then compares each controller's content with its
 * int, masked to the bits that register's fields cover, pairing register j with controller j.
 */
package bratatix.wp.test;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Random;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;

import junit.framework.TestCase;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import bratatix.wp.admin.model.fpga.AdminFPGARegisterFactory;
import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.controller.UserManager;
import bratatix.wp.model.fpga.FPGARegister;
import bratatix.wp.model.fpga.FPGARegisterField;
import bratatix.wp.model.messages.pscommands.PSCommandDelegate;
import bratatix.wp.model.messages.pscommands.PSCommandFPGAReadRegisters;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponseFPGAReadRegister;
import bratatix.wp.view.FPGARegisterViewController;
import bratatix.wp.view.FPGAViewController;

public class FPGASetFromCommandResultTest
    extends TestCase
{
	private FPGAViewController fpgaController;
	private DevicesController dc;
	private MessageController messageController;
	
	@Rule public JavaFXThreadingRule javafxRule = new JavaFXThreadingRule();

	@Override
	@Before
	protected void setUp() throws Exception {
		super.setUp();
		
		JavaFXThreadingRule.startToolkit();
		UserManager.getInstance().setFpgaRegisterFactory(new AdminFPGARegisterFactory());
		dc = new DevicesController();
		dc.restart(false, false);
		messageController = new MessageController(dc);
		
		// set up
		FXMLLoader fpgaLoader = new FXMLLoader(
                this.getClass().getResource("/main/resources/bratatix/wp/admin/FPGAView.fxml"));
		
		// init fpga view and controller
		try {
			// The status callback does nothing, and the controller must be set on the loader
			// before load() so the FXML binds to this instance.
			fpgaController = new FPGAViewController(messageController.getDevicesController(), messageController, status -> { });
			fpgaLoader.setController(fpgaController);
			
			Parent parent = (Parent) fpgaLoader.load();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	@After
	protected void tearDown() throws Exception {
		super.tearDown();
	}
	
	@Test
	public void testSetAllFromCommandResp() {
		int totalReg = fpgaController.getRegisterControllers().size();
		// Two header bytes plus four per register, so 10 registers need 42 bytes, and putInt
		// writes in ByteBuffer's default big-endian order.
		ByteBuffer commandData = ByteBuffer.allocate(2+(4*totalReg));
		commandData.put((byte)0);
		commandData.put((byte)0xFF);
		
		for(int i=0;i<totalReg;i++) {
			int rnd = new Random().nextInt();
			commandData.putInt(rnd);
		}
		
		// make command
		PSCommandResponseFPGAReadRegister response = new PSCommandResponseFPGAReadRegister(1, 1, commandData.array(), (short)12);
		
		PSCommandFPGAReadRegisters command = new PSCommandFPGAReadRegisters(dc.getFpgaRegisters().get(0), fpgaController.getRegisterControllers().get(0));
		command.setResponse(response);
		
		// get command data and compare!
		commandData.position(0);
		
		assertEquals((byte)0, commandData.get());
		assertEquals((byte)(-1), commandData.get());
		
		for(int j=0;j<totalReg;j++) {
			int originalValue = commandData.getInt();
			int newValue = fpgaController.getRegisterControllers().get(j).getRegisterContent();
			int heldBits = 0; // a register holds only the bits of its fields
			// Each field adds the mask (1 << (msb+1)) - (1 << lsb): msb 7 and lsb 4 give 256 - 16
			// = 0xF0. Longs keep msb 31 from needing an int shift by 32, which would wrap to a
			// shift of 0.
			for (FPGARegisterField field : dc.getFpgaRegisters().get(j).getFields()) heldBits |= (int) ((1L << (field.getMsb() + 1)) - (1L << field.getLsb()));
			
			assertEquals(originalValue & heldBits, newValue);
		}
	}
}
