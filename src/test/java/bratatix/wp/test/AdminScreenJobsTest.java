package bratatix.wp.test;

import static bratatix.wp.test.AdminScreenRulesTest.load;
import static bratatix.wp.test.AdminScreenRulesTest.marked;
import static bratatix.wp.test.AdminScreenRulesTest.type;
import static org.junit.Assert.*;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.css.PseudoClass;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.stage.Window;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import bratatix.wp.admin.model.fpga.AdminFPGARegisterFactory;
import bratatix.wp.admin.model.sdr.AdminSDRParameterFactory;
import bratatix.wp.admin.psconnection.auth.PSAuthAdmin;
import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.controller.PSMessageStorage;
import bratatix.wp.controller.UserManager;
import bratatix.wp.model.devices.UUSIB0;
import bratatix.wp.model.fpga.FPGARegister;
import bratatix.wp.model.fpga.FPGARegisterFactory;
import bratatix.wp.model.messages.pscommands.PSCommand;
import bratatix.wp.model.messages.pscommands.PSCommandFPGAReadRegisters;
import bratatix.wp.model.messages.pscommands.PSCommandGetBaseChannel;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponseGetBaseChannel;
import bratatix.wp.model.sdr.SDRParameterFactory;
import bratatix.wp.psconnection.auth.PSAuth;
import bratatix.wp.view.FPGARegisterViewController;
import bratatix.wp.view.FPGAViewController;
import bratatix.wp.view.FrequencyScannerViewController;
import bratatix.wp.view.SDRViewController;
import bratatix.wp.view.SIBViewController;
import standin.BaseStationStandIn;

/** Jobs of the admin screens (FPGA, SDR, SIB, frequency scan) against the base-station stand-in, through their controllers and layouts. */
public class AdminScreenJobsTest {
	private final UserManager users = UserManager.getInstance();
	/**
	 * The three values below are captured when the test object is created, before `setUp` replaces
	 * them, so `tearDown` can restore what other tests expect from the singleton.
	 */
	private final PSAuth authBefore = users.getPsAuth();
	private final FPGARegisterFactory fpgaBefore = users.getFpgaRegisterFactory();
	private final SDRParameterFactory sdrBefore = users.getSdrParameterFactory();
	/**
	 * Filled by status callbacks on other threads while the test thread reads it; a copy-on-write
	 * list lets reads and appends proceed without locking.
	 */
	private final List<String> status = new CopyOnWriteArrayList<>();
	private DevicesController dc;
	private MessageController mc;
	private BaseStationStandIn bs;

	/** Sets up the user as AdminMain does and connects to a stand-in on a free port. */
	@Before
	public void setUp() throws Exception {
		JavaFXThreadingRule.startToolkit();
		// The admin objects must be in place before the controllers are built and before
		// connecting, because authentication and the register and parameter lists are taken from
		// the user manager.
		users.setPsAuth(new PSAuthAdmin());
		users.setFpgaRegisterFactory(new AdminFPGARegisterFactory());
		users.setSdrParameterFactory(new AdminSDRParameterFactory());
		dc = new DevicesController();
		dc.restart(false, false);
		mc = new MessageController(dc);
		// Incoming base-station messages are stored into this test's devices controller rather
		// than one left over from another test.
		PSMessageStorage.getInstance().setDevicesController(dc);
		bs = BaseStationStandIn.start("--port", "0", "--uplinks", "none");
		// Waits up to the helper's 10 seconds for authentication, so every test starts on an
		// authenticated connection.
		assertTrue(BaseStationConnectionTest.connect(mc, bs));
	}

	@After
	public void tearDown() {
		// A test may have ended the connection already, in which case `disconnect` throws and
		// there is nothing left to do.
		try { mc.disconnect(); } catch (RuntimeException e) { /* already disconnected */ }
		bs.stop();
		users.setPsAuth(authBefore);
		users.setFpgaRegisterFactory(fpgaBefore);
		users.setSdrParameterFactory(sdrBefore);
		// Restarted after the user objects are restored, so the controller is rebuilt with the
		// original factories.
		dc.restart(false, false);
	}

	/**
	 * Queues the call on the JavaFX thread and blocks the caller for its result; an exception
	 * thrown inside comes back wrapped in an ExecutionException, and a thread busy for 10 seconds
	 * gives a TimeoutException. It must not be called from the JavaFX thread itself, which would
	 * wait on its own queue.
	 */
	static <T> T fx(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		Platform.runLater(task);
		return task.get(10, TimeUnit.SECONDS);
	}

	static void onFx(Runnable run) throws Exception {
		fx(() -> { run.run(); return null; });
	}

	/**
	 * The condition runs on the test thread, so one that reads nodes wraps itself in `fx`. It is
	 * checked at least once, then every 50 ms, and the test fails after 10 seconds without it
	 * holding.
	 */
	static void until(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) fail("waited in vain for " + what);
			Thread.sleep(50);
		}
	}

	@Test
	public void aRegisterIsWrittenAndReadBackAloneOrWithAllRegisters() throws Exception {
		FPGAViewController view = new FPGAViewController(dc, mc, status::add);
		Parent root = fx(() -> load("FPGAView", view));
		FPGARegisterViewController reg = view.getRegisterControllers().get(2); // RX_START_TIME 31..28, TX_DELAY 15..0
		// Selecting the tab and laying it out creates the tab's content nodes before the next line
		// looks them up.
		onFx(() -> { ((TabPane) root.lookup("#tabPane")).getSelectionModel().select(2); root.applyCss(); root.layout(); });
		Parent tab = (Parent) ((TabPane) root.lookup("#tabPane")).getTabs().get(2).getContent();

		// Set splits C000BEEF into the register's field boxes, then write sends the register.
		onFx(() -> { type(tab, "regValueTextField", "C000BEEF"); reg.setButtonPressed(); reg.writeButtonPressed(); });
		until("the first write", () -> status.contains("Command executed succesfully: FPGA Set Register; Register #2"));
		// The first field box of register 2 is RX_START_TIME (bits 31..28); writing 3 there turns
		// C000BEEF into 3000BEEF.
		onFx(() -> { type(tab, "inputValue", "3"); reg.writeButtonPressed(); });
		// Two status lines naming register 2 mean both writes were answered.
		until("the second write", () -> status.stream().filter(s -> s.contains("Register #2")).count() == 2);

		onFx(() -> { type(tab, "regValueTextField", "00000000"); reg.setButtonPressed(); reg.readButtonPressed(); });
		until("the register read back", () -> fx(() -> ((TextField) tab.lookup("#regValueTextField")).getText().equals("3000BEEF")));

		onFx(() -> { type(tab, "regValueTextField", "00000000"); reg.setButtonPressed(); });
		// One read of every register, with this register's view controller passed along to take
		// the answer.
		mc.sendMessage(new PSCommandFPGAReadRegisters(new FPGARegister(PSCommandFPGAReadRegisters.READ_ALL_REGISTERS), reg));
		// Polled without `fx` because it reads the controller's stored content, not a node.
		until("all registers read", () -> reg.getRegisterContent() == 0x3000BEEF);
		// Register 0 is filled by the same answer, showing that a read-all updates every register
		// controller, not only the one passed in.
		assertEquals(0x00010203, view.getRegisterControllers().get(0).getRegisterContent());
	}

	@Test
	public void sdrParametersOfEveryTypeAreSet() throws Exception {
		Map<String, String> values = Map.of("TX_FREQUENCY", "868000000", "TX_ATTENUATION", "20", "RX_DC_OFFSET", "-100",
				"RX_GAIN", "12.5", "RX_OUT_SHIFT", "9"); // uint_32, uint8, int, double; 9 is off its -8..8 range
		SDRViewController view = new SDRViewController(dc, mc, status::add);
		Parent shown = fx(() -> load("SDRView", view));
		int set = 0;
		// Each SDR parameter row has its own text field with id `input`, so all of them are
		// visited and each is named by the label in the same row.
		for (Node node : shown.lookupAll("#input")) {
			TextField input = (TextField) node;
			String name = ((Label) input.getParent().lookup("#labelName")).getText();
			String value = values.get(name);
			// Parameters missing from the map are left untouched.
			if (value == null) continue;
			set++;
			// The button is found in the same row as the field, so it sets only that parameter.
			onFx(() -> { input.setText(value); view.doReloadView(); ((Button) input.getParent().lookup(".button")).fire(); });
			// Rejected input marks the field and the stored parameter keeps its previous value of
			// 0, so nothing is sent.
			if (name.equals("RX_OUT_SHIFT")) {
				assertTrue(marked(input));
				assertEquals("0", dc.getSDRParameters().stream().filter(p -> p.getName().equals(name)).findFirst().get().getValueStr());
			} else {
				until(name + " set", () -> input.getPseudoClassStates().contains(PseudoClass.getPseudoClass("success")));
				assertEquals(value, input.getText());
			}
		}
		// Proves that every parameter in the map was found on the screen, so none was skipped by a
		// misspelled name.
		assertEquals(values.size(), set);
	}

	/**
	 * Fills the first `values.length` SIB fields; more than three values also selects SIB1, so
	 * three values write SIB0 alone and six write both.
	 */
	private void writeAndReadBack(SIBViewController view, Parent root, String... values) throws Exception {
		String[] ids = {"input_frame_duration", "input_even_ra_mcs", "input_odd_ra_mcs", "input_hop_first_ch", "input_hop_last_ch", "input_hop_ch_nb"};
		// Counting from the current size makes the wait below react only to the status line of
		// this write.
		int sent = status.size();
		onFx(() -> {
			for (int i = 0; i < values.length; i++) type(root, ids[i], values[i]);
			((CheckBox) root.lookup("#checkboxIsSIB1")).setSelected(values.length > 3);
			view.btnWriteSIBPressed();
		});
		until("the SIB written", () -> status.size() > sent);
		dc.setSIB(new UUSIB0((short) 0, (short) 0, (short) 0, (short) 0, null));
		onFx(view::btnReadSIBPressed);
		// Both calls write a nonzero frame duration (2 and 3), so a nonzero value marks the read
		// as done.
		until("the SIB read", () -> dc.getSIB().getFrame_duration() != 0);
		onFx(view::doReloadView);
		String[] labels = {"#label_frame_duration", "#label_even_ra_mcs", "#label_odd_ra_mcs", "#label_hop_first_ch", "#label_hop_last_ch", "#label_hop_ch_nb"};
		for (int i = 0; i < labels.length; i++) {
			// Fields left out of `values` must show "-" after the read.
			assertEquals(labels[i], i < values.length ? values[i] : "-", ((Label) root.lookup(labels[i])).getText());
		}
		assertEquals(Boolean.toString(values.length > 3), ((Label) root.lookup("#label_include_sib1")).getText());
	}

	@Test
	public void sib0AndSib1AreWrittenAndReadBack() throws Exception {
		SIBViewController view = new SIBViewController(dc, mc, status::add);
		Parent root = fx(() -> load("SIBView", view));
		// Frame duration 2 with even and odd RA MCS 8 and 0, as SIB0 only.
		writeAndReadBack(view, root, "2", "8", "0");
		// Six values, so SIB1 is written too, with its hopping channels.
		writeAndReadBack(view, root, "3", "6", "2", "9000", "20", "12");
	}

	@Test
	public void aScanFillsTheChartStopsAndItsPickedChannelBecomesTheBaseChannel() throws Exception {
		FrequencyScannerViewController view = new FrequencyScannerViewController(dc, mc, status::add);
		Parent root = fx(() -> load("FrequencyScannerView", view));
		@SuppressWarnings("unchecked")
		XYChart.Series<Number, Number> series = ((LineChart<Number, Number>) ((Pane) root.lookup("#chartsContainer")).getChildren().get(0)).getData().get(0);
		ProgressBar progress = (ProgressBar) root.lookup("#progressBar");
		Label scanStatus = (Label) root.lookup("#labelScanStatus");

		// 4000 to 4100 in steps of 20 gives six channels: 4000, 4020, 4040, 4060, 4080 and 4100.
		onFx(() -> { type(root, "inputStartWARFCN", "4000"); type(root, "inputStopWARFCN", "4100"); type(root, "inputStepWARFCN", "20");
			type(root, "inputScanTime", "1"); view.btnScanPressed(); });
		// The chart and progress bar are refreshed only by `doReloadView`, so each poll reloads
		// before it reads.
		until("the whole scan", () -> fx(() -> { view.doReloadView(); return progress.getProgress() == 1.0; }));
		assertEquals(6, series.getData().size());
		assertEquals("Finished Scanning", fx(scanStatus::getText));

		// 4000 to 5000 in steps of 50 with a scan time of 30 runs long enough to stop it midway;
		// clearing first empties the series left by the first scan.
		onFx(() -> { type(root, "inputStopWARFCN", "5000"); type(root, "inputStepWARFCN", "50"); type(root, "inputScanTime", "30"); view.btnClearPressed(); view.doReloadView();
			assertEquals(0, series.getData().size()); view.btnScanPressed(); });
		until("two samples", () -> fx(() -> { view.doReloadView(); return series.getData().size() >= 2; }));
		onFx(view::btnStopPressed);
		until("the scan stopped", () -> fx(() -> "Stopped Frequency Scan".equals(scanStatus.getText())));
		// Counted after the stop is confirmed; after 1.5 seconds the count must still be the same,
		// so no sample arrives after a stop.
		int samples = fx(() -> { view.doReloadView(); return series.getData().size(); });
		Thread.sleep(1500);
		assertEquals(samples, (int) fx(() -> { view.doReloadView(); return series.getData().size(); }));
		assertTrue(progress.getProgress() < 1.0);

		// The second sample of the second scan is channel 4000 + 50 = 4050.
		XYChart.Data<Number, Number> picked = series.getData().get(1);
		// A single primary click on the sample's node copies its channel into the new base-channel
		// field.
		onFx(() -> { Event.fireEvent(picked.getNode(), new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
				false, false, false, false, true, false, false, false, false, false, null)); });
		assertEquals("4050", fx(((TextField) root.lookup("#inputNewWARFCNValue"))::getText));
		// Posted without waiting, since the call blocks until its confirmation dialog is answered,
		// and `onFx` would time out waiting on it.
		Platform.runLater(view::btnSetBaseFrequencyPressed);
		onFx(() -> { // answers the confirmation that btnSetBaseFrequencyPressed waits for
			DialogPane confirm = (DialogPane) Window.getWindows().stream().map(w -> w.getScene().getRoot()).filter(r -> r instanceof DialogPane).findFirst().get();
			((Button) confirm.lookupButton(ButtonType.OK)).fire();
		});
		Thread.sleep(500);
		// The answer arrives through the callback, which completes this future.
		CompletableFuture<PSCommand> get = new CompletableFuture<>();
		mc.sendMessage(new PSCommandGetBaseChannel(get::complete));
		assertEquals(4050, ((PSCommandResponseGetBaseChannel) get.get(10, TimeUnit.SECONDS).getResponse()).getBaseChannel());
	}
}
