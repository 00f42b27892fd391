package bratatix.wp.test;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.css.PseudoClass;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.Clipboard;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.controller.PSMessageStorage;
import bratatix.wp.model.bsparameters.BSParameter;
import bratatix.wp.model.devices.UUEndDevice;
import bratatix.wp.model.devices.mcs.MCSSetting;
import bratatix.wp.model.messages.pscommands.PSCommand;
import bratatix.wp.model.messages.pscommands.PSCommandAddDevicesToMulticastGroup;
import bratatix.wp.model.messages.pscommands.PSCommandGetBaseChannel;
import bratatix.wp.model.messages.pscommands.PSCommandRunMode;
import bratatix.wp.model.messages.pscommands.PSCommandSetBaseChannel;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponseRunMode;
import bratatix.wp.view.ATCommandViewController;
import bratatix.wp.view.CommandHistoryViewController;
import bratatix.wp.view.CommandStatusReceiver;
import bratatix.wp.view.ConfigurationViewController;
import bratatix.wp.view.DeviceViewController;
import bratatix.wp.view.MainViewController;
import bratatix.wp.view.TestModeViewController;
import bratatix.wp.view.UplinksViewController;
import standin.BaseStationStandIn;

/** The jobs of the Configuration, BS parameter, Uplinks, Devices, Device, Command history, Test mode and AT screens,
 *  each through its layout and controller against the base-station stand-in. */
public class ConfigurationAndDeviceScreensJobsTest {
	/**
	 * Classpath folder of the admin layouts; the AT screen loads its layout from a different path.
	 */
	static final String ADMIN = "/main/resources/bratatix/wp/admin/";
	/**
	 * Pseudo-class that controllers set on an input they reject; hasError and the range checks
	 * test for it.
	 */
	static final PseudoClass ERROR = PseudoClass.getPseudoClass("error");

	final DevicesController dc = new DevicesController();
	final MessageController mc = new MessageController(dc);
	/**
	 * A copy-on-write list lets the test thread and FX-thread lambdas read it without locking
	 * while the receiver appends.
	 */
	final List<String> bar = new CopyOnWriteArrayList<>();
	/**
	 * Each status message a controller reports is appended to bar.
	 */
	final CommandStatusReceiver statusBar = bar::add;
	BaseStationStandIn bs;

	@Before
	public void connect() throws Exception {
		// The toolkit must run before any Platform.runLater call or FXML load in the helpers.
		JavaFXThreadingRule.startToolkit();
		bs = BaseStationStandIn.start("--port", "0", "--interval", "300");
		// The storage singleton is given this test's DevicesController before connecting, so it
		// works with the same model the controllers under test receive.
		PSMessageStorage.getInstance().setDevicesController(dc);
		assertTrue(BaseStationConnectionTest.connect(mc, bs));
		mc.restartMessageStorage(); // as ConnectionManagerViewController does after authentication
		dc.restart(false, false);
	}

	@After
	public void close() throws Exception {
		mc.disconnect();
		bs.stop();
		DialogPane d;
		// Each pass finds one open DialogPane on the FX thread and fires its OK button; the loop
		// ends once no window shows a DialogPane.
		while ((d = fx(ConfigurationAndDeviceScreensJobsTest::dialog)) != null) { // leave no alert behind
			// A fresh variable is needed because d changes on each pass, and the lambda may only
			// capture an effectively final one.
			DialogPane open = d;
			fx(() -> { ((Button) open.lookupButton(ButtonType.OK)).fire(); return null; });
		}
	}

	// ------------------------------------------------------------------ helpers

	static <T> T fx(Callable<T> c) throws Exception {
		// Wrapping the step in a FutureTask carries its result or exception back to the caller,
		// and get throws TimeoutException if the FX thread has not run it within 10 seconds.
		FutureTask<T> t = new FutureTask<>(c);
		Platform.runLater(t);
		return t.get(10, TimeUnit.SECONDS);
	}

	/**
	 * Queues the step without waiting. It is used for handlers that open a modal confirmation,
	 * which would keep fx from returning until the dialog closed.
	 */
	static void later(Runnable r) { Platform.runLater(r); }

	static void await(String what, Callable<Boolean> cond) throws Exception {
		// The condition is evaluated on the FX thread every 50 ms, and the test fails at the first
		// false result that comes after the 10-second deadline.
		long end = System.currentTimeMillis() + 10000;
		while (!fx(cond)) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	static FXMLLoader load(String path, Object controller) throws Exception {
		// The controller is set before loading, so the loader uses this instance instead of
		// creating one.
		FXMLLoader l = new FXMLLoader(ConfigurationAndDeviceScreensJobsTest.class.getResource(path));
		l.setController(controller);
		// Loading builds controls, so it runs on the FX thread.
		fx(l::load);
		return l;
	}

	@SuppressWarnings("unchecked")
	static <T> T node(FXMLLoader l, String id) { return (T) l.getNamespace().get(id); }

	/**
	 * Reads the label directly; callers use it inside await conditions, which already run on the
	 * FX thread.
	 */
	static String text(FXMLLoader l, String id) { return ((Labeled) node(l, id)).getText(); }

	static void type(FXMLLoader l, String id, String s) throws Exception { fx(() -> { ((TextField) node(l, id)).setText(s); return null; }); }

	static boolean hasError(FXMLLoader l, String id) throws Exception { return fx(() -> ((Node) node(l, id)).getPseudoClassStates().contains(ERROR)); }

	/**
	 * Depth-first walk, each parent before its children, over getChildrenUnmodifiable so the inner
	 * nodes of controls are included. The order matters where all(row).get(1) picks a row's value
	 * label.
	 */
	static List<Node> all(Parent p) {
		List<Node> out = new ArrayList<>();
		for (Node n : p.getChildrenUnmodifiable()) {
			out.add(n);
			if (n instanceof Parent) out.addAll(all((Parent) n));
		}
		return out;
	}

	static Button button(Parent p, String text) {
		// Returns the first button in that order whose text matches exactly, or null, which lets
		// await wait for a button to appear.
		return (Button) all(p).stream().filter(n -> n instanceof Button && text.equals(((Button) n).getText())).findFirst().orElse(null);
	}

	static DialogPane dialog() {
		// The first window whose scene root is a DialogPane counts as the open alert, so each call
		// returns at most one of several alerts.
		for (Window w : Window.getWindows()) {
			if (w.getScene() != null && w.getScene().getRoot() instanceof DialogPane) return (DialogPane) w.getScene().getRoot();
		}
		return null;
	}

	/** Presses OK in the confirmation the handler opened. */
	static void confirm() throws Exception {
		// The handler was queued with later, so its dialog may not exist yet.
		await("a dialog", () -> dialog() != null);
		fx(() -> { ((Button) dialog().lookupButton(ButtonType.OK)).fire(); return null; });
	}

	// ------------------------------------------------------------------ Configuration screen (C1-C7)

	@Test
	public void bsParametersAreReadAndTxPowerIsSetWithinItsRange() throws Exception {
		ConfigurationViewController cfg = new ConfigurationViewController(dc, mc, statusBar);
		FXMLLoader l = load(ADMIN + "ConfigurationView.fxml", cfg);
		List<BSParameter> shown = new ArrayList<>();
		// UT-category parameters belong to the test-mode screen, so the configuration screen must
		// show one row per remaining parameter.
		for (BSParameter p : dc.getBSParameters()) if (!p.getCategory().equals("UT")) shown.add(p);
		Pane rows = node(l, "bsParametersContainer");
		assertEquals(shown.size(), rows.getChildren().size());

		// Replies to the Get presses arrive asynchronously, hence the wait on the model below.
		for (Node row : rows.getChildren()) fx(() -> { button((Parent) row, "Get").fire(); return null; });
		await("every parameter read", () -> dc.getBSParameters().stream().allMatch(p -> p.getCategory().equals("UT") || p.getValue() != null));

		// The row index equals the index in shown, which relies on the rows following the order of
		// getBSParameters.
		int tx = shown.indexOf(shown.stream().filter(p -> p.getName().equals("BS_TX_PWR")).findFirst().get());
		Parent row = (Parent) rows.getChildren().get(tx);
		TextField input = (TextField) all(row).stream().filter(n -> n instanceof TextField).findFirst().get();
		long max = shown.get(tx).getMax();
		fx(() -> { input.setText(Long.toString(max)); button(row, "Set").fire(); return null; });
		// The second node of the row in depth-first order is taken as its value label.
		Label value = (Label) all(row).get(1);
		// doReloadView is called on each poll so the label catches up with the model; if max were
		// 30, the text awaited would be "30 dBm".
		await("TX power set", () -> { cfg.doReloadView(); return value.getText().equals(max + " dBm"); });

		// Comparing the stored-command count before and after proves that a value one above max is
		// marked and never sent.
		long sent = PSMessageStorage.getInstance().getCommandsCount();
		fx(() -> { input.setText(Long.toString(max + 1)); button(row, "Set").fire(); return null; });
		assertTrue(fx(() -> input.getPseudoClassStates().contains(ERROR)));
		assertEquals("an out-of-range value is not sent", sent, PSMessageStorage.getInstance().getCommandsCount());
	}

	@Test
	public void baseChannelIsSetAndDlUlEarfcnAreRead() throws Exception {
		ConfigurationViewController cfg = new ConfigurationViewController(dc, mc, statusBar);
		FXMLLoader l = load(ADMIN + "ConfigurationView.fxml", cfg);
		// 7000 lies outside both ranges that validateBaseChannel accepts in the rules test, so it
		// is marked and no dialog is expected.
		type(l, "inputNewFrequencyValue", "7000");
		fx(() -> { cfg.btnSetBaseFrequencyPressed(); return null; });
		assertTrue("a bad channel is marked", hasError(l, "inputNewFrequencyValue"));

		type(l, "inputNewFrequencyValue", "4500");
		// A valid channel opens a confirmation, so the handler is queued with later and confirm
		// presses OK.
		later(cfg::btnSetBaseFrequencyPressed);
		confirm();
		await("channel set", () -> text(l, "labelLastFreqValue").equals("4500"));
		fx(() -> { cfg.btnGetDLEARFCNPressed(); cfg.btnGetULEARFCNPressed(); return null; });
		// Both EARFCN labels must read back the channel just set.
		await("EARFCN read", () -> text(l, "DlLastFreqValue").equals("4500") && text(l, "UlLastFreqValue").equals("4500"));
		assertEquals(4500, dc.getLastChannelSet());
	}

	@Test
	public void stackIsStartedAndStoppedAndRunModeRead() throws Exception {
		ConfigurationViewController cfg = new ConfigurationViewController(dc, mc, statusBar);
		FXMLLoader l = load(ADMIN + "ConfigurationView.fxml", cfg);
		// Stop is called through fx because it opens no confirmation, while start below does.
		fx(() -> { cfg.btnStopPressed(); return null; });
		await("stopped", () -> text(l, "labelLastRunMode").equals("DISCONNECTED"));
		later(cfg::btnStartPressed);
		confirm();
		await("started", () -> text(l, "labelLastRunMode").equals("CONNECTED"));
		// Clearing the cached run mode makes the value awaited below come from a fresh read rather
		// than from the start above.
		dc.setRunMode(null);
		fx(() -> { cfg.getRunModePressed(); return null; });
		await("run mode read", () -> Integer.valueOf(1).equals(dc.getRunMode()));
	}

	@Test
	public void blacklistedChannelsAreAddedReadSetAndRemoved() throws Exception {
		ConfigurationViewController cfg = new ConfigurationViewController(dc, mc, statusBar);
		FXMLLoader l = load(ADMIN + "ConfigurationView.fxml", cfg);
		Pane list = node(l, "blacklistChannelContainer");
		// The screen must reject values just outside the accepted 1382 and 9297, a list containing
		// a non-number, and an empty field.
		for (String bad : new String[] {"1381", "9298", "1400, x", ""}) {
			type(l, "inputNewBlacklistedChannel", bad);
			fx(() -> { cfg.btnAddBlacklistedChannelPressed(); return null; });
			assertTrue("'" + bad + "' is marked", hasError(l, "inputNewBlacklistedChannel"));
		}
		// Spaces around commas are tolerated; each channel gets a row with the id
		// channel_container_ followed by the number.
		type(l, "inputNewBlacklistedChannel", "1382 , 9297,2000");
		fx(() -> { cfg.btnAddBlacklistedChannelPressed(); return null; });
		assertFalse(hasError(l, "inputNewBlacklistedChannel"));
		await("three rows", () -> list.lookup("#channel_container_2000") != null && list.lookup("#channel_container_9297") != null);

		fx(() -> { button((Parent) list.lookup("#channel_container_2000"), "Remove").fire(); return null; });
		await("row removed", () -> list.lookup("#channel_container_2000") == null);
		later(cfg::btnSetBlacklistedChannelsPressed);
		confirm();
		// The status text lists only the channels left, showing that the removed 2000 was not
		// sent.
		await("set", () -> bar.stream().anyMatch(b -> b.contains("Set Blacklisted Channels; 1382 9297")));
		dc.addBlacklistedChannel(5000); // known here only: the read must replace it
		fx(() -> { cfg.btnReadBlacklistChannelsPressed(); return null; });
		await("read back", () -> dc.getBlacklistedChannels().equals(List.of(1382, 9297)));

		dc.restart(false, false); // a reconnect: the model is reset and the status read again
		fx(() -> { cfg.readStatus(); return null; });
		await("rows cleared", () -> list.lookup("#channel_container_1382") == null);
		fx(() -> { cfg.btnReadBlacklistChannelsPressed(); return null; });
		// The child count of 3 after the reread guards against old rows surviving the reset
		// alongside the new ones.
		await("each channel shown once", () -> list.getChildren().size() == 3 && list.lookup("#channel_container_9297") != null);
	}

	@Test
	public void multicastGroupsAreReadAndSettingsSavedAsDefault() throws Exception {
		ConfigurationViewController cfg = new ConfigurationViewController(dc, mc, statusBar);
		load(ADMIN + "ConfigurationView.fxml", cfg);
		// A single 16-byte member id.
		List<byte[]> members = List.of(new byte[16]);
		// The group is created through the connection, and the test then waits for group 77 to
		// appear in the model.
		mc.sendMessage(new PSCommandAddDevicesToMulticastGroup(Map.of(77, members), c -> { }));
		await("group announced", () -> dc.getMulticastGroups().containsKey(77));
		// Emptying both maps means group 77 can only come back through the read button.
		dc.setMulticastGroups(new HashMap<>(), new HashMap<>());
		fx(() -> { cfg.btnReadMulticastGroupsPressed(); return null; });
		await("groups read", () -> dc.getMulticastGroups().containsKey(77));

		fx(() -> { cfg.btnSaveCurrentAsDefaultPressed(); return null; });
		// The expected text is matched exactly, including its spelling and trailing separator.
		await("saved", () -> bar.contains("Command executed succesfully: Save current configuration as default; "));
	}

	// ------------------------------------------------------------------ monitoring screens (B1-B4)

	@Test
	public void uplinksListFillsClearsAndCopies() throws Exception {
		UplinksViewController up = new UplinksViewController();
		FXMLLoader l = load(ADMIN + "UplinksView.fxml", up);
		TableView<?> table = node(l, "tableView");
		// Refresh is pressed on every poll until at least two uplinks are listed.
		await("uplinks listed", () -> { up.btnRefreshPressed(); return table.getItems().size() >= 2; });
		fx(() -> { up.btnClearPressed(); return null; });
		// Only fewer than two rows is required, so a single uplink listed right after the clear
		// does not fail the check.
		assertTrue(table.getItems().size() < 2);
		await("new uplinks", () -> { up.btnRefreshPressed(); return !table.getItems().isEmpty(); });
		String copied = fx(() -> { up.btnCopyAllPressed(); return Clipboard.getSystemClipboard().getString(); });
		// The clipboard is read on the FX thread, and one line per table row is expected.
		assertEquals(table.getItems().size(), copied.split("\n").length);
	}

	@Test
	public void commandHistoryShowsDoneAndFailed() throws Exception {
		CommandHistoryViewController ch = new CommandHistoryViewController(dc, mc, statusBar);
		FXMLLoader l = load(ADMIN + "CommandHistoryView.fxml", ch);
		// One command expected to end as Done, and one setting channel 7000 expected to end as
		// Failed.
		mc.sendMessage(new PSCommandGetBaseChannel(c -> { }));
		mc.sendMessage(new PSCommandSetBaseChannel((short) 7000, c -> { }));
		TableView<?> table = node(l, "tableView");
		await("two answered commands", () -> {
			ch.doReloadView();
			List<Object> status = new ArrayList<>();
			// Column index 3 is read as the status column.
			for (int i = 0; i < table.getItems().size(); i++) status.add(table.getColumns().get(3).getCellData(i));
			return status.contains("Done") && status.contains("Failed");
		});
	}

	@Test
	public void testModesAreListedAndStartedWithTheirSubModeAndLogAndUtParametersShown() throws Exception {
		TestModeViewController tm = new TestModeViewController(dc, mc, statusBar);
		FXMLLoader l = load(ADMIN + "TerminalView.fxml", tm);
		// The test-mode screen must show exactly the UT-category parameters.
		long ut = dc.getBSParameters().stream().filter(p -> p.getCategory().equals("UT")).count();
		assertEquals(ut, ((Pane) node(l, "bsParametersContainer")).getChildren().size());
		Pane box = node(l, "testModeBtnsContainer");
		// The container is expected to hold a mode choice box followed by its start button.
		await("modes listed", () -> box.getChildren().size() == 2);
		@SuppressWarnings("unchecked")
		ChoiceBox<Object> modes = (ChoiceBox<Object>) box.getChildren().get(0);
		fx(() -> {
			modes.getSelectionModel().select(modes.getItems().stream().filter(m -> m.toString().contains("Modulated")).findFirst().get());
			((Button) box.getChildren().get(1)).fire();
			return null;
		});
		TextArea log = node(l, "textArea");
		await("BS log shown", () -> { tm.doReloadView(); return log.getText().contains("(run_mode 2, sub_mode 1) running"); });
		CompletableFuture<PSCommand> get = new CompletableFuture<>();
		mc.sendMessage(new PSCommandRunMode(get::complete, (byte) 0, 0));
		// After the Modulated mode was started, a run-mode read must report sub mode 1.
		assertEquals(Integer.valueOf(1), ((PSCommandResponseRunMode) get.get(10, TimeUnit.SECONDS).getResponse()).getSubMode());
	}

	@Test
	public void atCommandIsSentAndTheExchangeShown() throws Exception {
		ATCommandViewController at = new ATCommandViewController(dc, mc, statusBar);
		FXMLLoader l = load("/main/java/bratatix/wp/view/ATCommandView.fxml", at);
		fx(() -> { at.btnSendPressed(); return null; });
		assertTrue("an empty command is marked", hasError(l, "textFieldInput"));
		type(l, "textFieldInput", "AT+EARFCN?");
		fx(() -> { at.btnSendPressed(); return null; });
		TextArea term = node(l, "textArea");
		await("reply shown", () -> { at.doReloadView(); return term.getText().contains("AT+EARFCN?\n") && term.getText().contains("+EARFCN: 8406,8406"); });
		type(l, "textFieldInput", "AT+CSQ");
		fx(() -> { at.btnSendPressed(); return null; });
		await("refusal shown", () -> term.getText().contains("Command Failed"));
		// Splitting with limit -1 keeps trailing empty parts, so the part count minus one counts
		// occurrences exactly; for example, "a Command Failed b" gives 2 parts, which is one
		// occurrence.
		assertEquals(1, fx(() -> term.getText().split("Command Failed", -1).length - 1).intValue());
	}

	// ------------------------------------------------------------------ end devices (B2, E5)

	UUEndDevice connectedDevice() throws Exception {
		// These tests treat status 2 as a connected device.
		await("a connected end device", () -> dc.getDevices().stream().anyMatch(d -> d.getStatus() == 2));
		return dc.getDevices().stream().filter(d -> d.getStatus() == 2).findFirst().get();
	}

	@Test
	public void devicesAreListedWithCountersAndOpenTheirDetails() throws Exception {
		// The Stage is created on the FX thread, as JavaFX requires.
		Stage stage = fx(Stage::new);
		MainViewController main = fx(() -> new MainViewController(stage, mc, dc));
		FXMLLoader l = load(ADMIN + "MainView.fxml", main);
		BorderPane root = node(l, "rootPane");
		// The scene is shown before the devices button is pressed, and the device list is then
		// taken from the root's center.
		fx(() -> { stage.setScene(new Scene(root, 1200, 700)); stage.show(); main.devicesButtonPressed(); return null; });
		Parent list = (Parent) root.getCenter();
		await("three devices with uplinks", () -> ((Label) list.lookup("#labelEDCount")).getText().equals("3")
				&& ((Label) list.lookup("#labelEDsConnected")).getText().equals("3")
				&& !((Label) list.lookup("#labelUplinksCount")).getText().equals("0"));
		await("a Details button", () -> button(list, "Details") != null);
		fx(() -> { button(list, "Details").fire(); return null; });
		await("device screen", () -> root.getCenter().lookup("#labelTitle") != null);
		String title = fx(() -> ((TextField) root.getCenter().lookup("#labelTitle")).getText());
		fx(() -> { stage.hide(); return null; });
		// The title must be "End Device " followed by the UUID string of one of the known devices.
		assertTrue(title, dc.getDevices().stream().anyMatch(d -> title.equals("End Device " + d.getUUIDString())));
	}

	@Test
	public void deviceIsPinged() throws Exception {
		DeviceViewController dv = new DeviceViewController(dc, mc, statusBar, connectedDevice());
		FXMLLoader l = load(ADMIN + "DeviceView.fxml", dv);
		// A size of 4097 must be marked, while 64 below must be accepted.
		type(l, "inputPingDataSize", "4097");
		fx(() -> { dv.btnPingPressed(); return null; });
		assertTrue(hasError(l, "inputPingDataSize"));
		type(l, "inputPingDataSize", "64");
		fx(() -> { dv.btnPingPressed(); return null; });
		// The regex requires a whole number followed by " ms".
		await("RTT shown", () -> { dv.doReloadView(); return text(l, "labelLastPingDelay").matches("\\d+ ms"); });
	}

	@Test
	public void deviceCurrentAndAllowedMcsAreSetAndRead() throws Exception {
		UUEndDevice ed = connectedDevice();
		DeviceViewController dv = new DeviceViewController(dc, mc, statusBar, ed);
		FXMLLoader l = load(ADMIN + "DeviceView.fxml", dv);
		fx(() -> {
			((ChoiceBox<?>) node(l, "choiceboxDLMCSValues")).getSelectionModel().select(1);
			((ChoiceBox<?>) node(l, "choiceboxULMCSValues")).getSelectionModel().select(2);
			((ChoiceBox<?>) node(l, "choiceboxULMCSValuesNB")).getSelectionModel().select(0);
			dv.btnSetCurrentMCSValuePressed();
			((CheckBox) ((Pane) node(l, "containerAllowedDLMCSValues")).getChildren().get(0)).setSelected(true);
			((CheckBox) ((Pane) node(l, "containerAllowedULMCSValues")).getChildren().get(1)).setSelected(true);
			dv.btnSetAllowedMCSPressed();
			return null;
		});
		// Each allowed label lists the selected names, each followed by a space; UL index 1 is the
		// box checked above.
		await("allowed MCS shown", () -> { dv.doReloadView(); return text(l, "labelULMCScurrentAllowed").equals(MCSSetting.UL_MCS_NAMES.get(1) + " "); });
		// Zeroing the device's stored MCS makes the wait below prove a fresh read.
		ed.setMCSValues((byte) 0, (byte) 0, (byte) 0);
		fx(() -> { dv.btnGetCurrentMCSValuePressed(); return null; });
		await("current MCS read", () -> {
			dv.doReloadView();
			return text(l, "labelCurrentDLMCSValue").equals(MCSSetting.DL_MCS_NAMES.get(1))
					&& text(l, "labelCurrentULMCSValue").equals(MCSSetting.UL_MCS_NAMES.get(2));
		});
		// Allowed DL must show only the first name, the only DL box checked above.
		assertEquals(MCSSetting.DL_MCS_NAMES.get(0) + " ", text(l, "labelDLMCScurrentAllowed"));
	}

	@Test
	public void deviceRaSlotsAndScheduleTransferAreSetAndReleased() throws Exception {
		DeviceViewController dv = new DeviceViewController(dc, mc, statusBar, connectedDevice());
		FXMLLoader l = load(ADMIN + "DeviceView.fxml", dv);
		fx(() -> { ((RadioButton) node(l, "radioRAValues")).setSelected(true); return null; });
		type(l, "inputRASlots", "16");
		// 16 RA slots must be refused.
		fx(() -> { dv.btnSetRASlots(); return null; });
		assertTrue(hasError(l, "inputRASlots"));
		type(l, "inputRASlots", "3");
		type(l, "inputRASlotsSlow", "5");
		fx(() -> { dv.btnSetRASlots(); return null; });
		await("RA slots", () -> text(l, "labelRAStatus").equals("RA slots: 3 | RA slots slow MCS: 5"));

		fx(() -> { ((RadioButton) node(l, "radioSet")).setSelected(true); return null; });
		type(l, "inputInterval", "100");
		// A window of 101 exceeds the interval of 100, a pair the rules test shows
		// ScheduleTransferConfig refusing.
		type(l, "inputWindow", "101");
		fx(() -> { dv.btnSetScheduleTransferPressed(); return null; });
		assertTrue("window above interval is marked", hasError(l, "inputWindow"));
		type(l, "inputWindow", "10");
		fx(() -> { dv.btnSetScheduleTransferPressed(); return null; });
		await("ST set", () -> { dv.doReloadView(); return text(l, "labelScheduleTransferFlag").equals("Set") && text(l, "labelCurrentSTInterval").equals("100"); });
		// Release is selected and sent in one FX step.
		fx(() -> { ((RadioButton) node(l, "radioRelease")).setSelected(true); dv.btnSetScheduleTransferPressed(); return null; });
		await("ST released", () -> { dv.doReloadView(); return text(l, "labelScheduleTransferFlag").equals("Release"); });
	}
}
