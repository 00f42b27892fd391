package bratatix.wp.test;

import static org.junit.Assert.*;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.css.PseudoClass;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;

import org.junit.Rule;
import org.junit.Test;

import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.model.devices.UUSIB0;
import bratatix.wp.model.fpga.FPGARegister;
import bratatix.wp.model.fpga.FPGARegisterField;
import bratatix.wp.model.sdr.SDRParameter;
import bratatix.wp.model.sdr.SDRParameterInt;
import bratatix.wp.model.sdr.SDRParameterUInt32;
import bratatix.wp.model.sdr.SDRParameterUint8;
import bratatix.wp.model.sdr.SDRparameterDouble;
import bratatix.wp.view.FPGARegisterViewController;
import bratatix.wp.view.FrequencyScannerViewController;
import bratatix.wp.view.SIBViewController;

/** Input rules of the admin screens (FPGA register, SDR, SIB, frequency scan), through their controllers and layouts, offline. */
public class AdminScreenRulesTest {
	/**
	 * Invalid input is shown by this pseudo class on the field, so tests read it instead of any
	 * dialog.
	 */
	private static final PseudoClass ERROR = PseudoClass.getPseudoClass("error");

	@Rule public JavaFXThreadingRule javafxRule = new JavaFXThreadingRule();

	private final DevicesController dc = new DevicesController();
	private final MessageController mc = new MessageController(dc);

	/** Loads a layout of the admin screens with its controller, as MainViewController does, inside a scene so lookups reach every node. */
	static Parent load(String view, Object controller) throws IOException {
		// The layout is read from the classpath under the admin resources folder.
		FXMLLoader loader = new FXMLLoader(AdminScreenRulesTest.class.getResource("/main/resources/bratatix/wp/admin/" + view + ".fxml"));
		loader.setController(controller);
		Parent root = loader.load();
		new Scene(root);
		// CSS and layout are applied once so that controls build their skins and nested nodes
		// exist for `lookup`.
		root.applyCss();
		root.layout();
		return root;
	}

	/**
	 * Throws ClassCastException if the id names something other than a text field, and
	 * NullPointerException if nothing has that id.
	 */
	static TextField type(Parent root, String id, String text) {
		TextField field = (TextField) root.lookup("#" + id);
		field.setText(text);
		return field;
	}

	static boolean marked(Node node) {
		return node.getPseudoClassStates().contains(ERROR);
	}

	@Test
	public void registerValueIsSplitIntoFieldsAndFieldsArePlacedBetweenMsbAndLsb() throws IOException {
		// Fields are added out of bit order; the field boxes on screen follow the order of adding,
		// not bit position.
		FPGARegister reg = new FPGARegister(3);
		reg.addField(new FPGARegisterField(reg, "middle", (short) 15, (short) 4, 0, 0, "", true));
		reg.addField(new FPGARegisterField(reg, "high", (short) 31, (short) 16, 0, 0, "", true));
		// A read-only 4-bit field in bits 3..0 holding 5.
		reg.addField(new FPGARegisterField(reg, "status", (short) 3, (short) 0, 5, 5, "", false));
		FPGARegisterViewController vc = new FPGARegisterViewController(reg, mc, dc, s -> { });
		Parent root = load("FPGARegisterView", vc);
		List<TextField> fields = new ArrayList<>();
		root.lookupAll("#inputValue").forEach(n -> fields.add((TextField) n));
		// One input box for each of the three fields.
		assertEquals(3, fields.size());
		// The read-only field's box cannot be edited.
		assertTrue(fields.get(2).isDisabled());

		// Seven digits, nine digits and non-hex text are all rejected, since the register needs
		// exactly eight hex digits.
		for (String bad : new String[] {"1234ABC", "1234ABCDE", "XYZ12345"}) {
			type(root, "regValueTextField", bad);
			vc.setButtonPressed();
			assertTrue(bad, marked(root.lookup("#regValueTextField")));
		}
		// Splits as high 1234 (31..16), middle ABC (15..4), and D for 3..0, which the read-only
		// field ignores.
		type(root, "regValueTextField", "1234ABCD");
		vc.setButtonPressed();
		assertFalse(marked(root.lookup("#regValueTextField")));
		assertEquals("ABC", fields.get(0).getText());
		assertEquals("1234", fields.get(1).getText());
		// So the shown register text becomes 1234ABC5, not 1234ABCD.
		assertEquals("5", fields.get(2).getText()); // a read-only field keeps its value
		assertEquals("1234ABC5", ((TextField) root.lookup("#regValueTextField")).getText());

		// Hex 1000 is 0x1000, 13 bits, while bits 15..4 hold 12, so the write is refused and the
		// stored content stays 0x1234ABC5.
		fields.get(0).setText("1000"); // 13 bits do not fit 15..4
		vc.writeButtonPressed();
		assertTrue(marked(fields.get(0)));
		assertEquals(0x1234ABC5, vc.getRegisterContent());
		// FFF fills all 12 bits, giving 0x1234FFF5.
		fields.get(0).setText("FFF");
		vc.writeButtonPressed();
		assertFalse(marked(fields.get(0)));
		assertEquals(0x1234FFF5, vc.getRegisterContent());
		assertEquals("1234FFF5", ((TextField) root.lookup("#regValueTextField")).getText());
	}

	/**
	 * Each good value must be accepted and read back as the same number; each bad one must be
	 * refused without changing the value that was there before.
	 */
	private static void check(SDRParameter p, String[] good, String[] bad) {
		for (String v : good) {
			assertTrue(p.getName() + " " + v, p.setValueFromString(v));
			assertEquals(Double.parseDouble(v), Double.parseDouble(p.getValueStr()), 0);
		}
		// The value left by the last good entry is the one every rejected entry must leave alone.
		String kept = p.getValueStr();
		for (String v : bad) {
			assertFalse(p.getName() + " " + v, p.setValueFromString(v));
			assertEquals(kept, p.getValueStr());
		}
	}

	@Test
	public void sdrValuesAreCheckedAgainstTheirTypeRangeAndStep() {
		// The whole unsigned 32-bit range passes; -1, 2^32, a fraction and an empty string do not.
		check(new SDRParameterUInt32(1, "uint_32", "", "tx", 0, 0, 4294967295L, 0, 0),
				new String[] {"0", "4294967295"}, new String[] {"-1", "4294967296", "1.5", ""});
		// With these bounds and a step of 50, 150 and 1000 pass while 125 falls between steps, 50
		// lies below and 1050 above.
		check(new SDRParameterUInt32(2, "uint_32 step", "", "tx", 100, 100, 1000, 100, 50),
				new String[] {"150", "1000"}, new String[] {"125", "50", "1050"});
		// The hex form 0x10 is refused, so only decimal text is accepted.
		check(new SDRParameterUint8(3, "uint8", "", "tx", 0, 0, 255, 0, 0),
				new String[] {"255", "0"}, new String[] {"256", "-1", "0x10"});
		// Steps of 5 from -100 reach -35 but not -3; 2.5 is refused as an integer type.
		check(new SDRParameterInt(4, "int", "", "rx_in", 0, 0, 100, -100, 5),
				new String[] {"-100", "-35", "100"}, new String[] {"-3", "105", "-105", "2.5"});
		// Steps of 0.5 give 2.5 but not 2.3 or -1.3.
		check(new SDRparameterDouble(5, "double", "", "rx_out", 0, 0, 10.0, -10.0, 0.5),
				new String[] {"2.5", "-10", "10.0"}, new String[] {"2.3", "-1.3", "10.5", "-10.5", "x"});
		// 0.3 and -0.7 are not exact multiples of 0.1 in binary floating point, so the step check
		// has to allow rounding while still refusing 0.35.
		check(new SDRparameterDouble(9, "double 0.1", "", "rx_out", 0, 0, 1.0, -1.0, 0.1),
				new String[] {"0.3", "-0.7"}, new String[] {"0.35", "-0.35"});
		try {
			// A maximum of 300 does not fit an unsigned byte, so the constructor refuses it.
			new SDRParameterUint8(6, "uint8", "", "tx", 0, 0, 300, 0, 0);
			fail("a uint8 parameter cannot reach 300");
		} catch (IllegalArgumentException expected) {
		}
		// Byte widths follow the type: one byte for uint8 and four for int.
		assertEquals(1, new SDRParameterUint8(7, "uint8", "", "tx", 200).getValueInBytes().length);
		assertEquals(4, new SDRParameterInt(8, "int", "", "tx", -200).getValueInBytes().length);
	}

	@Test
	public void sibFieldsOutsideTheirRangesAreMarked() throws IOException {
		SIBViewController vc = new SIBViewController(dc, mc, s -> { });
		Parent root = load("SIBView", vc);
		((CheckBox) root.lookup("#checkboxIsSIB1")).setSelected(true);
		String[] ids = {"input_frame_duration", "input_even_ra_mcs", "input_odd_ra_mcs", "input_hop_first_ch", "input_hop_last_ch", "input_hop_ch_nb"};
		// Each bad row makes all six fields fail at once: values above the range, values below or
		// between allowed ones, and text that is not a whole number.
		String[][] bad = {{"4", "1", "3", "10001", "256", "64"}, {"-1", "4", "7", "-1", "-1", "-1"}, {"a", "", "9", "x", "1.5", ""}};
		// The good rows use values at the edges that pass.
		String[][] good = {{"0", "0", "2", "0", "0", "0"}, {"3", "6", "8", "10000", "255", "63"}};
		for (String[] values : bad) {
			for (int i = 0; i < ids.length; i++) type(root, ids[i], values[i]);
			vc.btnWriteSIBPressed();
			for (String id : ids) assertTrue(id, marked(root.lookup("#" + id)));
		}
		for (String[] values : good) {
			for (int i = 0; i < ids.length; i++) type(root, ids[i], values[i]);
			vc.btnWriteSIBPressed();
			for (String id : ids) assertFalse(id, marked(root.lookup("#" + id)));
		}
		UUSIB0 sib0 = new UUSIB0((short) 0, (short) 0, (short) 0, (short) 0, null);
		// The `&&` stops at the first refusal, so both setters have to accept.
		assertTrue(sib0.setEven_ra_mcs((short) 2) && sib0.setOdd_ra_mcs((short) 8));
		// The `||` stops at the first acceptance, so both setters have to refuse.
		assertFalse(sib0.setEven_ra_mcs((short) 7) || sib0.setOdd_ra_mcs((short) 3));
		// The refused 7 leaves the earlier 2 in place.
		assertEquals(2, sib0.getEven_ra_mcs());
	}

	@Test
	public void scanInputsOutsideTheirRangesAreMarked() throws IOException {
		FrequencyScannerViewController vc = new FrequencyScannerViewController(dc, mc, s -> { });
		Parent root = load("FrequencyScannerView", vc);
		String[] ids = {"inputStartWARFCN", "inputStopWARFCN", "inputStepWARFCN", "inputScanTime"};
		// In each bad row every field fails; the third row is text, empty, fractional and
		// negative.
		String[][] bad = {{"3999", "5101", "0", "0"}, {"7999", "10201", "10201", "3601"}, {"x", "", "1.5", "-1"}};
		// The good rows are the values at the edges that pass.
		String[][] good = {{"4000", "5100", "1", "1"}, {"8000", "10200", "10200", "3600"}};
		for (String[] values : bad) {
			for (int i = 0; i < ids.length; i++) type(root, ids[i], values[i]);
			vc.btnScanPressed();
			for (String id : ids) assertTrue(id + " " + values[0], marked(root.lookup("#" + id)));
		}
		for (String[] values : good) {
			for (int i = 0; i < ids.length; i++) type(root, ids[i], values[i]);
			vc.btnScanPressed();
			for (String id : ids) assertFalse(id, marked(root.lookup("#" + id)));
		}
		type(root, "inputNewWARFCNValue", "5101");
		vc.btnSetBaseFrequencyPressed(); // rejected before any confirmation is asked
		assertTrue(marked(root.lookup("#inputNewWARFCNValue")));
	}
}
