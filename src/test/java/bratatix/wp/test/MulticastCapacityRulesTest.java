package bratatix.wp.test;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStreamReader;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javafx.css.PseudoClass;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import bratatix.utils.DatatypeConverter;
import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.model.capacity.MessageCapacityTest;
import bratatix.wp.model.capacity.MessageCapacityTestFactory;
import bratatix.wp.model.devices.DevicesStorage;
import bratatix.wp.model.devices.MulticastGroup;
import bratatix.wp.model.devices.UUEndDevice;
import bratatix.wp.persistence.MessageCapacityTestJSONParser;
import bratatix.wp.persistence.MulticastGroupJSONParser;
import bratatix.wp.view.CapacityDownlinkViewController;
import bratatix.wp.view.MulticastGroupsViewController;

/** Rules of the multicast-group and capacity-test screens: group id range, capacity-test validation, JSON round trips. */
public class MulticastCapacityRulesTest {
	@Rule
	public JavaFXThreadingRule fx = new JavaFXThreadingRule();

	static final String ID_A = "00112233445566778899AABBCCDDEE01";
	static final String ID_B = "00112233445566778899AABBCCDDEE02";

	private final DevicesController dc = new DevicesController();
	private final MessageController mc = new MessageController(dc);
	private UUEndDevice edA;
	private UUEndDevice edB;

	@Before
	public void setUp() {
		// Groups live in the shared DevicesStorage, so they are cleared; otherwise the empty-map
		// checks would depend on earlier tests.
		DevicesStorage.getInstance().clearMulticastGroups();
		dc.addDevice(DatatypeConverter.parseHexBinary(ID_A));
		dc.addDevice(DatatypeConverter.parseHexBinary(ID_B));
		edA = dc.getDeviceForId(DatatypeConverter.parseHexBinary(ID_A));
		edB = dc.getDeviceForId(DatatypeConverter.parseHexBinary(ID_B));
	}

	static FXMLLoader load(String name, Object controller) throws Exception {
		FXMLLoader loader = new FXMLLoader(MulticastCapacityRulesTest.class.getResource("/main/resources/bratatix/wp/admin/" + name));
		loader.setController(controller);
		loader.load();
		return loader;
	}

	static boolean hasError(TextField tf) {
		return tf.getPseudoClassStates().contains(PseudoClass.getPseudoClass("error"));
	}

	@Test
	public void groupIdMustBeFreeAndWithin1To65535() throws Exception {
		MulticastGroupsViewController c = new MulticastGroupsViewController(null, dc, mc, s -> { }, null);
		FXMLLoader loader = load("MulticastGroupsView.fxml", c);
		TextField input = (TextField) loader.getNamespace().get("inputNewMulticastGroup");
		// Zero, 65536, a negative number, a non-number and empty input must each mark the field
		// and add nothing.
		for (String bad : new String[] { "0", "65536", "-3", "abc", "" }) {
			input.setText(bad);
			c.btnAddMulticastGroupPressed();
			assertTrue(bad, hasError(input));
		}
		assertTrue(dc.getMulticastGroups().isEmpty());
		// Both bounds of the range are accepted.
		for (String good : new String[] { "1", "65535" }) {
			input.setText(good);
			c.btnAddMulticastGroupPressed();
			assertFalse(good, hasError(input));
		}
		assertEquals(2, dc.getMulticastGroups().size());
		// The field still holds 65535, so pressing again tries to add a duplicate.
		c.btnAddMulticastGroupPressed(); // 65535 exists already
		assertTrue(hasError(input));
		assertEquals(2, dc.getMulticastGroups().size());
	}

	@Test
	public void capacityTestNeedsIntervalFrom1000AndDataSizeForItsChannel() throws Exception {
		CapacityDownlinkViewController c = new CapacityDownlinkViewController(null, dc, mc, s -> { });
		FXMLLoader loader = load("CapacityView.fxml", c);
		Map<String, Object> ns = loader.getNamespace();
		TextField interval = (TextField) ns.get("textFieldInterval");
		TextField size = (TextField) ns.get("textFieldDataSize");
		TextField total = (TextField) ns.get("textFieldTotalMessages");
		@SuppressWarnings("unchecked")
		ChoiceBox<String> channel = (ChoiceBox<String>) ns.get("choiceBoxChannel");
		@SuppressWarnings("unchecked")
		ChoiceBox<UUEndDevice> device = (ChoiceBox<UUEndDevice>) ns.get("choiceBoxEndDevice");
		TableView<?> table = (TableView<?>) ns.get("tableView");
		c.doReloadView();
		device.setValue(edA);
		// Total 0 is set once and is accepted by every case.
		total.setText("0");
		// The bounds tested: interval 999 is refused and 1000 accepted, ACK data size 4 is refused
		// and 5 accepted, UNACK 4097 is refused and 4096 accepted, and the control channel takes
		// size 0 but not a non-numeric interval.
		String[][] cases = { // channel, interval, size, created?
				{ "Data ACK", "999", "10", "no" }, { "Data ACK", "1000", "4", "no" }, { "Data UNACK", "1000", "4097", "no" },
				{ "Data ACK", "1000", "5", "yes" }, { "Data UNACK", "2000", "4096", "yes" },
				{ MessageCapacityTest.CHANNEL_NAMES[2], "1000", "0", "yes" }, { MessageCapacityTest.CHANNEL_NAMES[2], "x", "0", "no" } };
		int expected = 0;
		for (String[] k : cases) {
			channel.setValue(k[0]);
			interval.setText(k[1]);
			size.setText(k[2]);
			c.btnCreatePressed();
			if (k[3].equals("yes")) {
				expected++;
			}
			// Only accepted cases add a row, so the expected count climbs to 3.
			assertEquals(Arrays.toString(k), expected, table.getItems().size());
			// A refused case marks interval or size with the error class; an accepted one leaves
			// both clear.
			assertEquals(Arrays.toString(k), k[3].equals("no"), hasError(interval) || hasError(size));
		}
	}

	@Test
	public void exportedMulticastGroupsImportAgainWithFullIds() throws Exception {
		MulticastGroup g = new MulticastGroup(7);
		g.addED(edA);
		g.addED(edB);
		File f = File.createTempFile("groups", ".json");
		f.deleteOnExit();
		// The empty group 65535 is exported too and must come back as an empty list.
		MulticastGroupJSONParser.multicastGroupsToFile(List.of(g, new MulticastGroup(65535)), f.getAbsolutePath());
		Map<Integer, List<byte[]>> groups;
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(f))) {
			groups = MulticastGroupJSONParser.parseJSON(in);
		}
		assertEquals(2, groups.size());
		assertTrue(groups.get(65535).isEmpty());
		// Sorted because the test does not rely on the order of exported ids.
		assertEquals(List.of(ID_A, ID_B), groups.get(7).stream().map(DatatypeConverter::printHexBinary).sorted().toList());
		// the import refuses ids that are not 16 bytes
		Files.writeString(f.toPath(), "{\"groups\":[{\"id\":3,\"devices\":[\"" + edA.getUUIDString() + "\"]}]}");
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(f))) {
			MulticastGroupJSONParser.parseJSON(in);
			fail("15-hex id accepted");
		} catch (IllegalArgumentException refused) {
		}
	}

	@Test
	public void exportedCapacityTestsImportAgain() throws Exception {
		List<MessageCapacityTest> tests = List.of(
				MessageCapacityTestFactory.createTest(1500, 20, edA, MessageCapacityTest.CHANNEL_DATA_ACK, mc, dc, 5),
				MessageCapacityTestFactory.createTest(1000, 8, edB, MessageCapacityTest.CHANNEL_DATA_UNACK, mc, dc, 0),
				MessageCapacityTestFactory.createTest(3000, 0, edB, MessageCapacityTest.CHANNEL_CONTROL, mc, dc, 2));
		File f = File.createTempFile("capacity", ".json");
		f.deleteOnExit();
		MessageCapacityTestJSONParser.capacityTestsToFile(tests, f.getAbsolutePath());
		List<MessageCapacityTest> back;
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(f))) {
			back = MessageCapacityTestJSONParser.parseJSON(in, mc, dc);
		}
		assertEquals(3, back.size());
		for (int i = 0; i < 3; i++) {
			MessageCapacityTest a = tests.get(i), b = back.get(i);
			// Import must resolve each device to the instance dc already holds.
			assertSame(a.getEndDevice(), b.getEndDevice());
			assertEquals(a.getChannelCode(), b.getChannelCode());
			assertEquals(a.getInterval(), b.getInterval());
			assertEquals(a.getDataSize(), b.getDataSize());
			assertEquals(a.getMessagesToSend(), b.getMessagesToSend());
		}
	}
}
