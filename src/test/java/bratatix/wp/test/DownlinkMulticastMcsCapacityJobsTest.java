/*
 * Drives the Downlinks, Multicast group, MCS and Capacity screens end to end against a base
 * station served locally by BaseStationStandIn. setUp resets the PSMessageStorage singleton,
 * starts that server on a free port and connects MessageController to it. It then waits until
 * devices ED0 and ED1 are both known with status 2. Each test shows a layout in a real Stage,
 * calls the controller's handler methods on the JavaFX thread through fx, and uses waitFor for
 * replies that reach PSMessageStorage and DevicesStorage asynchronously. Handlers that open a
 * modal dialog are posted with Platform.runLater and answered from the test thread with dialog and
 * answer.
 */
package bratatix.wp.test;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.Clipboard;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import bratatix.utils.DatatypeConverter;
import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.controller.PSMessageStorage;
import bratatix.wp.model.capacity.MessageCapacityTest;
import bratatix.wp.model.capacity.UplinkCapacitySample;
import bratatix.wp.model.devices.DevicesStorage;
import bratatix.wp.model.devices.MulticastGroup;
import bratatix.wp.model.devices.UUEndDevice;
import bratatix.wp.model.devices.mcs.MCSSetting;
import bratatix.wp.model.messages.PSDownlink;
import bratatix.wp.model.messages.PSMulticastDownlink;
import bratatix.wp.model.messages.PSUplink;
import bratatix.wp.model.messages.pscommands.PSCommandPingEndDevice;
import bratatix.wp.view.CapacityDownlinkViewController;
import bratatix.wp.view.CapacityUplinkViewController;
import bratatix.wp.view.DownlinksViewController;
import bratatix.wp.view.MCSViewController;
import bratatix.wp.view.MulticastGroupViewController;
import standin.BaseStationStandIn;

/** Jobs of the Downlinks, Multicast, MCS and Capacity screens, driven through their controllers against the stand-in. */
public class DownlinkMulticastMcsCapacityJobsTest {
	/**
	 * Device ids the server reports after connecting; the server does not know UNKNOWN, which is
	 * used to get a downlink with a non-zero ack status.
	 */
	static final String ED0 = "00000000000000000010100000000001", ED1 = "00000000000000000010100000000002";
	static final String UNKNOWN = "00000000000000000010100000000099";

	private final DevicesController dc = new DevicesController();
	private final MessageController mc = new MessageController(dc);
	private BaseStationStandIn bs;
	/**
	 * Receives each message the controllers pass to their status callback; only the last one is
	 * asserted.
	 */
	private String status = "";

	@Before
	public void setUp() throws Exception {
		JavaFXThreadingRule.startToolkit();
		PSMessageStorage.getInstance().setDevicesController(dc);
		// The storage singleton outlives single tests, so it is reset before each new connection.
		PSMessageStorage.getInstance().restart();
		// Port 0 lets the system pick a free port for the server.
		bs = BaseStationStandIn.start("--host", "127.0.0.1", "--port", "0", "--uplinks", "none");
		assertTrue(BaseStationConnectionTest.connect(mc, bs));
		// Devices arrive asynchronously after connecting. The tests need both present with status
		// 2, and the all-devices count in the downlink test relies on that status.
		waitFor(() -> ed(ED0) != null && ed(ED0).getStatus() == 2 && ed(ED1) != null && ed(ED1).getStatus() == 2);
	}

	@After
	public void tearDown() throws Exception {
		// Dialogs left open by a failed test are closed first, so they don't show up in the next
		// test's dialog lookups; windows opened by show stay open.
		fx(() -> { closeDialogs(); return null; });
		// disconnect may throw when the connection is already gone; that is ignored so that
		// bs.stop still runs.
		try { mc.disconnect(); } catch (RuntimeException e) { /* already down */ }
		bs.stop();
	}

	/**
	 * Looks a device up in the DevicesStorage singleton; returns null until the server has
	 * reported it.
	 */
	static UUEndDevice ed(String hex) {
		return DevicesStorage.getInstance().getDeviceForId(DatatypeConverter.parseHexBinary(hex));
	}

	/**
	 * Runs c on the JavaFX thread and returns its result. An exception thrown there comes back as
	 * an ExecutionException, and a task still not done after 10 s as a TimeoutException. A handler
	 * waiting inside a modal dialog therefore fails the test instead of hanging it.
	 */
	static <T> T fx(Callable<T> c) throws Exception {
		CompletableFuture<T> f = new CompletableFuture<>();
		Platform.runLater(() -> {
			try { f.complete(c.call()); } catch (Throwable t) { f.completeExceptionally(t); }
		});
		return f.get(10, TimeUnit.SECONDS);
	}

	/**
	 * Polls cond every 50 ms and fails with "timed out" once 10 s have passed. cond runs on the
	 * calling thread, so conditions that read nodes go through fx.
	 */
	static void waitFor(BooleanSupplier cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	/** Loads the layout with its controller into a shown window; returns the fx:id namespace. */
	static Map<String, Object> show(String layout, Object controller) throws Exception {
		// The Stage is shown so that its table row cells and CSS lookups exist as in the running
		// program; it is not closed here.
		return fx(() -> {
			FXMLLoader loader = new FXMLLoader(DownlinkMulticastMcsCapacityJobsTest.class.getResource("/main/resources/bratatix/wp/admin/" + layout));
			loader.setController(controller);
			Stage stage = new Stage();
			stage.setScene(new Scene(loader.<Parent>load(), 1200, 700));
			stage.show();
			return loader.getNamespace();
		});
	}

	/** Waits for a dialog opened by a handler (which runs its own nested loop) and returns it. */
	static DialogPane dialog() throws Exception {
		// A one-element array, because the lambda can only write through an effectively final
		// reference.
		DialogPane[] d = new DialogPane[1];
		waitFor(() -> {
			try {
				// The window list is read on the FX thread. The first window whose scene root is a
				// DialogPane is taken, so with several dialogs open, which one comes back depends
				// on that list's order.
				d[0] = fx(() -> Window.getWindows().stream().filter(w -> w.getScene() != null && w.getScene().getRoot() instanceof DialogPane)
						.map(w -> (DialogPane) w.getScene().getRoot()).findFirst().orElse(null));
			} catch (Exception e) {
				// Wrapped because a BooleanSupplier cannot throw checked exceptions.
				throw new AssertionError(e);
			}
			return d[0] != null;
		});
		return d[0];
	}

	/** Answers the open dialog: types the text (if any) and presses the button; returns the dialog's message. */
	static String answer(String text, ButtonType button) throws Exception {
		DialogPane d = dialog();
		return fx(() -> {
			// Content and header text are joined so that callers can search either of them with
			// contains.
			String msg = d.getContentText() + " " + d.getHeaderText();
			// The ".text-field" lookup returns the first TextField in the pane, which is the input
			// of a text dialog; null text leaves the dialog's fields untouched.
			if (text != null) {
				((TextField) d.lookup(".text-field")).setText(text);
			}
			((Button) d.lookupButton(button)).fire();
			return msg;
		});
	}

	static void closeDialogs() {
		// A copy is iterated because firing OK closes the window and removes it from the live
		// list.
		for (Window w : List.copyOf(Window.getWindows())) {
			// Only dialogs are closed, each by its OK button.
			if (w.getScene() != null && w.getScene().getRoot() instanceof DialogPane) {
				((Button) ((DialogPane) w.getScene().getRoot()).lookupButton(ButtonType.OK)).fire();
			}
		}
	}

	static List<PSDownlink> downlinks() {
		return PSMessageStorage.getInstance().getDownlinks();
	}

	/**
	 * Opens the Downlinks screen, loads the devices with doReloadView and returns the controller;
	 * the namespace comes back through the one-element array ns.
	 */
	private DownlinksViewController downlinksScreen(Map<String, Object>[] ns) throws Exception {
		DownlinksViewController c = new DownlinksViewController(dc, mc, s -> status = s, true);
		ns[0] = show("DownlinksViewController.fxml", c);
		fx(() -> { c.doReloadView(); return null; });
		fx(() -> null); // the combo box is filled in a later pulse
		return c;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void downlinksToDeviceListAllAndGroupWithAckStatus() throws Exception {
		// Java does not allow generic array creation, so a raw Map array is used, which is the
		// unchecked warning suppressed above.
		Map<String, Object>[] ns = new Map[1];
		DownlinksViewController c = downlinksScreen(ns);
		ComboBox<Object> combo = (ComboBox<Object>) ns[0].get("comboEUUID");
		TextField data = (TextField) ns[0].get("inputDownlinkData");
		TextField ids = (TextField) ns[0].get("inputEDUUIDs");
		CheckBox ack = (CheckBox) ns[0].get("checkboxAck"), list = (CheckBox) ns[0].get("checkboxListDevices");
		CheckBox all = (CheckBox) ns[0].get("checkboxAllDevices"), multicast = (CheckBox) ns[0].get("checkboxMulticast");
		fx(() -> { // one device, ACK
			// Selects the device object itself. The combo holds UUEndDevice items here, and group
			// ids as text once multicast is chosen further down.
			combo.getSelectionModel().select(ed(ED0));
			ack.setSelected(true);
			data.setText("0102A0");
			c.btnSendDownLinkPressed();
			return null;
		});
		fx(() -> { // a list of ids, one unknown to the BS, UNACK
			ack.setSelected(false);
			list.setSelected(true);
			c.checkboxListDevicesChanged();
			// Ids are separated by two spaces and a tab, and ED1 is split by a dash. The sent
			// order below shows the dash is dropped and ED1 parsed, giving ED0, ED1 and UNKNOWN at
			// indexes 1 to 3.
			ids.setText(ED0 + "  " + ED1.substring(0, 8) + "-" + ED1.substring(8) + "\t" + UNKNOWN);
			data.setText("BEEF");
			c.btnSendDownLinkPressed();
			return null;
		});
		// Counted before the all-devices send, which adds one downlink for each device with status
		// 2.
		long connected = DevicesStorage.getInstance().getDevices().stream().filter(d -> d.getStatus() == 2).count();
		fx(() -> { // all connected, ACK
			ack.setSelected(true);
			all.setSelected(true);
			c.checkboxAllDevicesChanged();
			data.setText("CAFE");
			c.btnSendDownLinkPressed();
			return null;
		});
		// Choosing all devices clears the list option.
		assertFalse(list.isSelected());
		dc.addMulticastGroup(new MulticastGroup(7));
		fx(() -> { // multicast group 7
			multicast.setSelected(true);
			c.checkboxMulticastChanged();
			return null;
		});
		// Multicast group 7 is picked by its id as text.
		fx(() -> { combo.setValue("7"); data.setText("77"); c.btnSendDownLinkPressed(); return null; });
		List<PSDownlink> sent = downlinks();
		// 1 single + 3 listed + one per device with status 2 + 1 multicast; with only ED0 and ED1
		// at that status this is 7.
		assertEquals(1 + 3 + connected + 1, sent.size());
		PSDownlink toOne = sent.get(0), unknown = sent.get(3), group = sent.get(sent.size() - 1);
		assertArrayEquals(DatatypeConverter.parseHexBinary(ED1), sent.get(2).getTarget());
		assertTrue(group instanceof PSMulticastDownlink);
		assertEquals("Downlink Sent", status);
		// Ack results arrive asynchronously. Only the ACK sends are waited on: index 0, the
		// unknown device at 3, and every all-devices downlink between index 4 and the multicast
		// one.
		waitFor(() -> toOne.getAckStatus() != null && unknown.getAckStatus() != null
				&& sent.subList(4, sent.size() - 1).stream().allMatch(d -> d.getAckStatus() != null));
		assertEquals(Integer.valueOf(0), toOne.getAckStatus());
		assertNotEquals(Integer.valueOf(0), unknown.getAckStatus()); // the BS does not know it
		// The UNACK downlink at index 1 gets no ack status.
		assertNull(sent.get(1).getAckStatus()); // UNACK to a known device: no acknowledgement
	}

	@SuppressWarnings("unchecked")
	@Test
	public void rejectedDownlinkInputsSendNothing() throws Exception {
		Map<String, Object>[] ns = new Map[1];
		DownlinksViewController c = downlinksScreen(ns);
		TextField data = (TextField) ns[0].get("inputDownlinkData");
		TextField ids = (TextField) ns[0].get("inputEDUUIDs");
		CheckBox list = (CheckBox) ns[0].get("checkboxListDevices");
		// Each row holds the data, the id list (null leaves the list option off) and text that the
		// error dialog must contain. The rows cover empty data, non-hex data, a four-digit id and
		// an id with non-hex characters.
		String[][] cases = { { "", null, "Please type your data" }, { "0G", null, "Invalid format" },
				{ "01", ED0 + " 0011", "Invalid UUEID format" }, { "01", ED0 + " XX" + ED1.substring(2), "Invalid UUEID format" } };
		for (String[] k : cases) {
			fx(() -> {
				data.setText(k[0]);
				list.setSelected(k[1] != null);
				ids.setText(k[1]);
				// Posted instead of called, so this fx task returns while the handler waits in its
				// error dialog; answer then presses OK on that dialog.
				Platform.runLater(c::btnSendDownLinkPressed);
				return null;
			});
			String msg = answer(null, ButtonType.OK);
			assertTrue(msg, msg.contains(k[2]));
		}
		fx(() -> { // multicast without a group
			((CheckBox) ns[0].get("checkboxMulticast")).setSelected(true);
			c.checkboxMulticastChanged();
			return null;
		});
		fx(() -> { data.setText("01"); Platform.runLater(c::btnSendDownLinkPressed); return null; });
		// Multicast is refused when no group is chosen.
		assertTrue(answer(null, ButtonType.OK).contains("Multicast group"));
		// None of the refused inputs stored a downlink.
		assertTrue(downlinks().isEmpty());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void atCommandAndFirmwareByDownlinkThenCopyAndClear() throws Exception {
		Map<String, Object>[] ns = new Map[1];
		DownlinksViewController c = downlinksScreen(ns);
		TextField at = (TextField) ns[0].get("inputDownlinkExtraAction");
		fx(() -> {
			((ComboBox<Object>) ns[0].get("comboEUUID")).getSelectionModel().select(ed(ED1));
			((CheckBox) ns[0].get("checkboxAck")).setSelected(true);
			// Text that is not an accepted AT command gets the error pseudo-class and sends
			// nothing.
			at.setText("XT");
			c.btnExtraDownlinkActionPressed();
			return null;
		});
		assertTrue(at.getPseudoClassStates().toString().contains("error"));
		assertTrue(downlinks().isEmpty());
		fx(() -> { at.setText("AT+UUEID?"); c.btnExtraDownlinkActionPressed(); return null; });
		// A valid command goes out as one downlink whose first data byte is 0xFD. The device's
		// reply arrives later as an uplink containing "+UUEID: " and its id.
		assertEquals(0xFD, downlinks().get(0).getApplicationData()[0] & 0xFF);
		waitFor(() -> PSMessageStorage.getInstance().getUplinks().stream().map(PSUplink::getApplicationData)
				.anyMatch(d -> new String(d).contains("+UUEID: " + ED1)));
		// firmware: the file chooser cannot be driven here, so the chosen file is set as selectFirmwareFilePressed does
		File fw = File.createTempFile("firmware", ".bin");
		fw.deleteOnExit();
		Files.write(fw.toPath(), new byte[] { 1, 2, 3, 4, 5 });
		// A private field is written by reflection, so renaming it in DownlinksViewController
		// breaks this test only at run time.
		Field f = DownlinksViewController.class.getDeclaredField("currentFirmwareFile");
		f.setAccessible(true);
		f.set(c, fw);
		fx(() -> { c.sendFirmwarePressed(); return null; });
		PSDownlink firmware = downlinks().get(1);
		// The five file bytes go out as one downlink on endpoint 255.
		assertEquals(255, firmware.getEndpoint());
		assertEquals(5, firmware.getApplicationDataSize());
		// one failed downlink (unknown device), then copy all / failed and clear
		fx(() -> {
			((CheckBox) ns[0].get("checkboxListDevices")).setSelected(true);
			((TextField) ns[0].get("inputEDUUIDs")).setText(UNKNOWN);
			((TextField) ns[0].get("inputDownlinkData")).setText("AA");
			c.btnSendDownLinkPressed();
			return null;
		});
		// The third downlink, to UNKNOWN, is the only one counted as failed by the copy below.
		PSDownlink failed = downlinks().get(2);
		// Waits for both ACK results so the copied texts are final; doReloadView then puts all
		// three downlinks into the table.
		waitFor(() -> failed.getAckStatus() != null && downlinks().get(1).getAckStatus() != null);
		String[] copied = fx(() -> {
			c.doReloadView();
			c.btnCopyAllPressed();
			String a = Clipboard.getSystemClipboard().getString();
			c.btnCopyFailedPressed();
			return new String[] { a, Clipboard.getSystemClipboard().getString() };
		});
		// Copy all gives one line per downlink, 3 in total; copy failed gives only the downlink to
		// UNKNOWN, as its toString.
		assertEquals(3, copied[0].split("\n").length);
		assertEquals(failed.toString(), copied[1].trim());
		TableView<?> table = (TableView<?>) ns[0].get("tableView");
		// Clear empties the table at once; the size is read in the same FX task.
		assertEquals(0, (int) fx(() -> { c.btnClearPressed(); return table.getItems().size(); }));
	}

	@Test
	public void multicastMembersAddedRemovedAndRemovedBySelection() throws Exception {
		// Group 9 exists in dc before the screen opens on it.
		dc.addMulticastGroup(new MulticastGroup(9));
		MulticastGroupViewController c = new MulticastGroupViewController(dc, mc, s -> status = s, dc.getMulticastGroups().get(9));
		Map<String, Object> ns = show("MulticastGroupView.fxml", c);
		assertEquals("9", ((Label) ns.get("labelGroupId")).getText());
		// The handler opens a text dialog; answer types the ids into it, and the next answer reads
		// the error dialog about the four-digit id.
		Platform.runLater(c::btnAddDevicesPressed); // a bad id is refused
		answer(ED0 + ", 0011", ButtonType.OK);
		assertTrue(answer(null, ButtonType.OK).contains("32 HEX"));
		Platform.runLater(c::btnAddDevicesPressed);
		// Spaces around the comma are accepted. The group's total changes only once the server's
		// report reaches dc, hence the waitFor.
		answer(ED0 + " , " + ED1, ButtonType.OK);
		waitFor(() -> dc.getMulticastGroups().containsKey(9) && dc.getMulticastGroups().get(9).getTotalDevices() == 2);
		Platform.runLater(c::btnRemoveDevicesPressed);
		answer(ED1, ButtonType.OK);
		waitFor(() -> dc.getMulticastGroups().get(9).getTotalDevices() == 1);
		// remove selected, on the screen of the group as the BS now reports it
		MulticastGroupViewController c2 = new MulticastGroupViewController(dc, mc, s -> status = s, dc.getMulticastGroups().get(9));
		Map<String, Object> ns2 = show("MulticastGroupView.fxml", c2);
		TableView<?> table = (TableView<?>) ns2.get("tableView");
		waitFor(() -> table.getItems().size() == 1);
		// layout creates the row cells that rowCheckBox searches. Rows are matched by identity, so
		// the table must hold the same UUEndDevice objects as DevicesStorage.
		fx(() -> { table.layout(); rowCheckBox(table, ed(ED0)).fire(); return null; });
		Platform.runLater(c2::btnRemoveSelectedDevicesPressed);
		// The confirmation counts the selected rows, here 1; pressing OK sends the removal.
		assertTrue(answer(null, ButtonType.OK).contains("remove 1 devices"));
		waitFor(() -> dc.getMulticastGroups().get(9).getTotalDevices() == 0);
	}

	/**
	 * Finds the check box in the row cell whose item is ed, compared with ==. Fails with an
	 * AssertionError when no cell holds that item, for example before layout.
	 */
	static CheckBox rowCheckBox(TableView<?> table, UUEndDevice ed) {
		for (Node n : table.lookupAll(".table-row-cell")) {
			if (((TableRow<?>) n).getItem() == ed) {
				return (CheckBox) n.lookup(".check-box");
			}
		}
		throw new AssertionError("no row for " + ed);
	}

	@Test
	public void mcsReadForAllAndSetOnSelectedOnly() throws Exception {
		MCSViewController c = new MCSViewController(dc, mc, s -> status = s);
		TableView<?> table = (TableView<?>) show("mcsView.fxml", c).get("tableView");
		// Reads the MCS settings of all devices. The wait also needs ED1's downlink flags to
		// differ from NO_MCS_FLAGS, so that dlBefore holds a value read back from the device.
		fx(() -> { c.btnReadAllMCSPressed(); return null; });
		waitFor(() -> ed(ED0).getMCSSetting() != null && ed(ED1).getMCSSetting() != null
				&& ed(ED1).getMCSSetting().getDownlinkMcsFlags() != MCSSetting.NO_MCS_FLAGS);
		short dlBefore = ed(ED1).getMCSSetting().getDownlinkMcsFlags();
		fx(() -> {
			c.doReloadView();
			table.layout();
			// ED0 is selected, and ED1 is selected and then cleared, so the setting is written to
			// ED0 only.
			rowCheckBox(table, ed(ED0)).fire();
			rowCheckBox(table, ed(ED1)).fire();
			rowCheckBox(table, ed(ED1)).fire(); // deselected again
			return null;
		});
		Platform.runLater(c::btnSetMCSPressed);
		DialogPane d = dialog();
		fx(() -> {
			// The dialog's check boxes come in order: all DL MCS boxes, then the UL ones, so index
			// DL_MCS_NAMES.size() is the first UL box.
			List<CheckBox> boxes = d.lookupAll(".check-box").stream().map(n -> (CheckBox) n).collect(Collectors.toList());
			boxes.get(0).setSelected(true); // first DL MCS
			boxes.get(MCSSetting.DL_MCS_NAMES.size()).setSelected(true); // first UL MCS
			((Button) d.lookupButton(ButtonType.OK)).fire();
			return null;
		});
		// The result dialog counts the devices written: 1.
		assertTrue(answer(null, ButtonType.OK).contains("sent to 1 end devices"));
		fx(() -> { c.btnReadAllMCSPressed(); return null; });
		// After a new read, ED0 reports flags 1, the first option, for both DL and UL.
		waitFor(() -> ed(ED0).getMCSSetting().getDownlinkMcsFlags() == 1 && ed(ED0).getMCSSetting().getUplinkMcsFlags() == 1);
		// Gives any late update to ED1 time to arrive before the check that its DL flags are
		// unchanged.
		Thread.sleep(300);
		assertEquals(dlBefore, ed(ED1).getMCSSetting().getDownlinkMcsFlags());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void capacityTestsStartStopAndUplinkScreenShowsEchoes() throws Exception {
		// Uplink capacity screen, with processing toggled on so that it collects the samples
		// produced by the tests below.
		CapacityUplinkViewController ul = new CapacityUplinkViewController(null, dc, mc, s -> status = s);
		Map<String, Object> uns = show("CapacityUplinkView.fxml", ul);
		fx(() -> { ul.btnToggleProcessingPressed(); return null; });
		CapacityDownlinkViewController c = new CapacityDownlinkViewController(null, dc, mc, s -> status = s);
		Map<String, Object> ns = show("CapacityView.fxml", c);
		// Columns are channel index, device, data size and total messages, with an interval of
		// 1000 for all. The ACK test stops after 2 messages, while the rows with 0 keep running
		// until stopped, as asserted below.
		String[][] rows = { { "0", ED0, "12", "2" }, { "1", ED1, "30", "0" }, { "2", ED1, "16", "0" } }; // ACK, UNACK, control
		List<MessageCapacityTest> tests = fx(() -> {
			c.doReloadView();
			for (String[] r : rows) {
				((ChoiceBox<?>) ns.get("choiceBoxChannel")).getSelectionModel().select(Integer.parseInt(r[0]));
				((ChoiceBox<UUEndDevice>) ns.get("choiceBoxEndDevice")).setValue(ed(r[1]));
				((TextField) ns.get("textFieldInterval")).setText("1000");
				((TextField) ns.get("textFieldDataSize")).setText(r[2]);
				((TextField) ns.get("textFieldTotalMessages")).setText(r[3]);
				c.btnCreatePressed();
			}
			// A copy of the table's rows, in creation order: ACK, UNACK, control.
			return List.copyOf(((TableView<MessageCapacityTest>) ns.get("tableView")).getItems());
		});
		MessageCapacityTest ack = tests.get(0), unack = tests.get(1), ping = tests.get(2);
		for (MessageCapacityTest t : tests) {
			// Started from the test thread, not through fx.
			c.toggleMessageCapacityTest(t); // START
		}
		// The ACK test ends by itself at counter 2; the other two must have sent at least 2
		// messages.
		waitFor(() -> ack.getCounter() == 2 && !ack.isRunning() && unack.getCounter() >= 2 && ping.getCounter() >= 2);
		c.toggleMessageCapacityTest(unack); // STOP
		assertFalse(unack.isRunning());
		assertTrue(ping.isRunning());
		fx(() -> { c.btnStopAllPressed(); return null; });
		assertFalse(ping.isRunning());
		// The control channel's test is stored as PSCommandPingEndDevice commands.
		assertTrue(PSMessageStorage.getInstance().getCommands().stream().anyMatch(k -> k instanceof PSCommandPingEndDevice));
		TableView<?> samples = (TableView<?>) uns.get("tableView");
		waitFor(() -> {
			try {
				// Refreshed until at least 4 samples are listed; each refresh and read runs on the
				// FX thread.
				return fx(() -> { ul.btnRefreshPressed(); return samples.getItems().size(); }) >= 4;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		// Lets work posted by the last refresh finish before the labels are read.
		fx(() -> null);
		// PER is "0.0", a data rate has been computed, and every sample is valid.
		assertEquals("0.0", fx(() -> ((Label) uns.get("labelPER")).getText()));
		assertNotEquals("-", fx(() -> ((Label) uns.get("labelAvgDataRate")).getText()));
		assertTrue(fx(() -> samples.getItems().stream().allMatch(s -> ((UplinkCapacitySample) s).isValid())));
	}
}
