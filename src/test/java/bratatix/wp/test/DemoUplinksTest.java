/*
 * Feeds hand-built uplinks to four demo screens and checks what they show. Each test loads a
 * layout from DIR with a demo controller set as its FXML controller. It then sends uplinks through
 * MessageController.receiveMessage so they land in the PSMessageStorage singleton, and calls
 * refresh so the controller picks them up. Chart series and table rows are then read back by
 * fx:id. UI work goes to the JavaFX thread through fx, which blocks the test thread until that
 * work is done, and the assertions read the nodes afterwards. One test decodes ADC/gyro payloads
 * directly through ADCGyroSample, with no screen.
 */
package bratatix.wp.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TableView;
import javafx.scene.layout.Pane;

import org.junit.Before;
import org.junit.Test;

import bratatix.utils.DatatypeConverter;
import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.controller.PSMessageStorage;
import bratatix.wp.demo.controller.ADCGyroViewController;
import bratatix.wp.demo.controller.ListOnlyRSSI;
import bratatix.wp.demo.controller.PhyStatisticsViewController;
import bratatix.wp.demo.controller.TemperatureViewController;
import bratatix.wp.demo.model.ADCGyroSample;
import bratatix.wp.demo.model.PhySample;
import bratatix.wp.demo.model.TemperatureHumiditySample;
import bratatix.wp.model.messages.PSUplink;
import bratatix.wp.view.UplinkSamplesViewController;

/**
 * The demo programs: uplinks of each kind go in through MessageController and the refresh
 * of the demo's controller (loaded with its layout); samples, chart series and table rows come out.
 */
public class DemoUplinksTest {

	/**
	 * Classpath prefix of the layout files; a wrong name after it makes getResource return null,
	 * and the load then fails.
	 */
	private static final String DIR = "/main/resources/bratatix/wp/admin/";
	/**
	 * Two different 16-byte device ids; the printHexBinary form of each is the uuid string that
	 * the demos show and key their series and rows by.
	 */
	private static final byte[] ED_A = DatatypeConverter.parseHexBinary("000102030405060708090A0B0C0D0E0F");
	private static final byte[] ED_B = DatatypeConverter.parseHexBinary("F0F1F2F3F4F5F6F7F8F9FAFBFCFDFEFF");

	/**
	 * Created fresh for each test and handed to the storage singleton in setUp, so the singleton
	 * works with this test's controller and not one left from an earlier test.
	 */
	private DevicesController dc;
	private MessageController mc;
	/**
	 * Kept from the last load so that node can read its fx:id namespace.
	 */
	private FXMLLoader loader;

	@Before
	public void setUp() {
		// The toolkit must run before Platform.runLater is used or any control is created; after
		// the first call startToolkit does nothing.
		JavaFXThreadingRule.startToolkit();
		dc = new DevicesController();
		mc = new MessageController(dc);
		// PSMessageStorage is one instance per JVM, so it is pointed at this test's
		// DevicesController and its uplinks are cleared; otherwise uplinks from earlier tests
		// would add to the counts asserted below.
		PSMessageStorage.getInstance().setDevicesController(dc);
		PSMessageStorage.getInstance().clearUplinks();
	}

	/**
	 * Runs r on the JavaFX thread and blocks until it finishes. The finally counts the latch down
	 * even when r throws, so the caller never hangs; the exception is left to the FX thread and is
	 * not rethrown here.
	 */
	private static void fx(Runnable r) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		Platform.runLater(() -> { try { r.run(); } finally { done.countDown(); } });
		done.await();
	}

	/**
	 * Loads the layout with the given controller on the FX thread. A load exception is carried out
	 * in err and rethrown on the test thread, because fx does not pass exceptions back.
	 */
	private void load(String fxml, UplinkSamplesViewController controller) throws Exception {
		loader = new FXMLLoader(getClass().getResource(DIR + fxml));
		loader.setController(controller);
		Exception[] err = new Exception[1];
		fx(() -> { try { loader.load(); } catch (Exception e) { err[0] = e; } });
		if (err[0] != null) throw err[0];
	}

	/** the uplinks stored so far are handed to the controller by its refresh (the 200 ms timer), then the runLater work is done */
	private static void refresh(UplinkSamplesViewController controller) throws InterruptedException {
		// The controller reads the stored uplinks here and may post its UI updates with runLater.
		fx(controller::doReloadView);
		// runLater runs tasks in the order they were posted, so this empty task runs after
		// anything doReloadView queued; when it returns, those updates have been applied.
		fx(() -> { });
	}

	/**
	 * Unchecked cast to whatever type the caller's variable has; a wrong type shows up as
	 * ClassCastException at the assignment, and a missing fx:id as null.
	 */
	private <T> T node(String id) {
		return (T) loader.getNamespace().get(id);
	}

	/** a v1.0.8 uplink (message type 10) as the BS sends it */
	private static PSUplink uplink(byte[] target, int rssi, byte[] payload) {
		// A 46-byte little-endian header: five ints (20 bytes), three shorts (6), the target (16
		// for ED_A and ED_B) and one more int (4), followed by the payload. The second int is the
		// payload length and the third short carries rssi. The fifth int, 1700000000, is what the
		// list-only test reads back as the uplink time 1700000000000 ms.
		ByteBuffer b = ByteBuffer.allocate(46 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(38).putInt(payload.length).putInt(1).putInt(7).putInt(1700000000);
		b.putShort((short) 1).putShort((short) 0).putShort((short) rssi).put(target).putInt(0).put(payload);
		return new PSUplink(b.array(), 7, 10);
	}

	private void receive(byte[] target, int rssi, byte[] payload) {
		mc.receiveMessage(uplink(target, rssi, payload));
	}

	/**
	 * ADC/gyro payload: byte 0x13, a zero byte, then each value as a big-endian short. Seven
	 * values fill all 16 bytes (2 + 7 × 2), and fewer values leave zeros at the end. Values above
	 * 0x7FFF, such as 0xFFFF, keep only their low 16 bits.
	 */
	private static byte[] adcGyro(int... v) {
		ByteBuffer b = ByteBuffer.allocate(16).order(ByteOrder.BIG_ENDIAN).put((byte) 0x13).put((byte) 0);
		for (int x : v) b.putShort((short) x);
		return b.array();
	}

	/**
	 * Four little-endian bytes: 1, the temperature in hundredths as a short, then the humidity as
	 * one byte; 2345 becomes the 23.45 asserted below.
	 */
	private static byte[] tempHum(int centiDegrees, int humidity) {
		return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).put((byte) 1).putShort((short) centiDegrees)
				.put((byte) humidity).array();
	}

	/**
	 * Builds the full 13-byte PHY payload: byte 0x20, four shorts (packets, downlink rssi, 3300,
	 * 25) and the time 1700000000, which is 1 + 4 × 2 + 4 bytes. copyOf then cuts it to length or
	 * pads it with zeros, which gives the 12- and 14-byte inputs of the list-only test.
	 */
	private static byte[] phy(int packets, int dlRssi, int length) {
		ByteBuffer b = ByteBuffer.allocate(13).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0x20).putShort((short) packets)
				.putShort((short) dlRssi).putShort((short) 3300).putShort((short) 25).putInt(1700000000);
		return Arrays.copyOf(b.array(), length);
	}

	/**
	 * Every child of the container is cast to LineChart, so any other kind of node there makes
	 * this throw; returns null when no chart has the title.
	 */
	private static LineChart<?, ?> chart(Pane container, String title) {
		return (LineChart<?, ?>) container.getChildren().stream()
				.filter(n -> title.equals(((LineChart<?, ?>) n).getTitle())).findFirst().orElse(null);
	}

	/**
	 * Y values of one series, in order, kept as the boxed numbers the chart holds. assertEquals
	 * therefore compares their types too (Float, Integer or Double, as each demo stores them).
	 */
	private static List<Number> ys(XYChart.Series<?, ?> series) {
		return series.getData().stream().map(d -> (Number) d.getYValue()).collect(java.util.stream.Collectors.toList());
	}

	@Test
	public void adcGyroDemoChartsTheChosenDeviceAndListsItsLatestSample() throws Exception {
		ADCGyroViewController controller = new ADCGyroViewController(dc, mc);
		load("gridPaneDemoViewController.fxml", controller);
		// Device A sends twice, with B's single uplink in between.
		receive(ED_A, -70, adcGyro(0xFFFF, 0, 0, 0, 1, 2, 3));
		receive(ED_B, -71, adcGyro(0, 0, 0, 0, 4, 5, 6));
		receive(ED_A, -72, adcGyro(0, 0, 0, 0, 7, 8, 9));
		refresh(controller);

		ChoiceBox<String> devices = node("choiceBoxEndDevices");
		Pane grid = node("gridPane");
		String a = DatatypeConverter.printHexBinary(ED_A), b = DatatypeConverter.printHexBinary(ED_B);
		// The choice box lists devices in the order of their first uplink, A then B.
		assertEquals(Arrays.asList(a, b), devices.getItems());
		assertEquals("the first device is charted", a, devices.getValue());
		LineChart<?, ?> adc1 = chart(grid, "Water Sensor (ADC1)"), gyro = chart(grid, "Gyro (XYZ)");
		// Series 0 of the ADC1 chart holds A's two samples: raw 0xFFFF scaled to 20.0, then raw 0
		// giving 0.0.
		assertEquals(Arrays.asList(20.0, 0.0), ys(adc1.getData().get(0)));
		// Series 2 of the gyro chart holds the third gyro values of A's uplinks, 3 and 9; B's
		// value 6 appears only once B is chosen.
		assertEquals(Arrays.asList(3.0, 9.0), ys(gyro.getData().get(2)));

		// Choosing B redraws the charts within this FX task, so no refresh is needed before the
		// next check.
		fx(() -> devices.setValue(b));
		assertEquals(Arrays.asList(6.0), ys(gyro.getData().get(2)));

		TableView<ADCGyroSample> table = node("tableView");
		// The table keeps one row per device with its latest sample, so A's row has gyro X 7 from
		// A's second uplink.
		assertEquals(2, table.getItems().size());
		ADCGyroSample latestA = table.getItems().stream().filter(s -> s.getUuid().equals(a)).findFirst().get();
		assertEquals(7.0, latestA.getGyroX(), 0);
	}

	@Test
	public void adcGyroPayloadIsBigEndianScaledAndIgnoredWhenShort() {
		// Full scale 0xFFFF gives 20.0, and 0x8000 gives 0x8000 × 20 / 65535 for ADC4. Gyro values
		// are read as signed shorts, so -1 stays -1.
		ADCGyroSample s = ADCGyroSample.getSampleFromUplink(uplink(ED_A, 0, adcGyro(0xFFFF, 32767, -32768, 0x8000, 0x1234, -1, 0)));
		assertEquals(20.0, s.getADC1(), 1e-9);
		assertEquals(9.958, s.getADC2(), 1e-9);
		assertEquals(-9.958, s.getADC3(), 1e-9);
		assertEquals(0x8000 * 20.0 / 65535, s.getADC4(), 1e-9);
		assertEquals(0x1234, s.getGyroX(), 0);
		assertEquals(-1, s.getGyroY(), 0);
		assertEquals(DatatypeConverter.printHexBinary(ED_A), s.getUuid());

		// Fifteen bytes, one short of a full payload, give null instead of a partial sample.
		assertNull(ADCGyroSample.getSampleFromUplink(uplink(ED_A, 0, Arrays.copyOf(adcGyro(1, 2, 3, 4, 5, 6, 7), 15))));
		byte[] otherKind = adcGyro(1, 2, 3, 4, 5, 6, 7);
		// With the second byte changed from 0 to 1 the payload is refused and null is returned.
		otherKind[1] = 1;
		assertNull(ADCGyroSample.getSampleFromUplink(uplink(ED_A, 0, otherKind)));
	}

	@Test
	public void temperatureDemoChartsAndListsEachDevice() throws Exception {
		TemperatureViewController controller = new TemperatureViewController(dc, mc);
		load("chartsTableDemoViewController.fxml", controller);
		receive(ED_A, -70, tempHum(2345, 55));
		receive(ED_B, -70, tempHum(-512, 40));
		receive(ED_A, -70, new byte[] { 1, 0x10 }); // too short: ignored
		refresh(controller);

		Pane charts = node("chartsContainer");
		LineChart<?, ?> temperature = chart(charts, "Temperature (\u00baC)");
		// There is one series per device, in the order of first uplink; A's short uplink added
		// neither a series nor a point.
		assertEquals(2, temperature.getData().size());
		// 2345 hundredths gives 23.45f and -512 gives -5.12f; the values are stored as Float, so
		// the expected lists use float literals.
		assertEquals(Arrays.asList(23.45f), ys(temperature.getData().get(0)));
		assertEquals(Arrays.asList(-5.12f), ys(temperature.getData().get(1)));
		// Humidity is kept as an Integer, 55.
		assertEquals(Arrays.asList(55), ys(chart(charts, "Humidity (%)").getData().get(0)));

		TableView<TemperatureHumiditySample> table = node("tableView");
		assertEquals(2, table.getItems().size());
		// Rows follow device order, so index 1 is B.
		TemperatureHumiditySample b = table.getItems().get(1);
		assertEquals(DatatypeConverter.printHexBinary(ED_B), b.getUuid());
		assertEquals(-5.12f, b.getTemperature(), 0);
		assertEquals(40, b.getHumidity());
	}

	@Test
	public void rssiDemoChartsEachPointOnceInOneOrTwoCharts() throws Exception {
		PhyStatisticsViewController controller = new PhyStatisticsViewController(dc, mc);
		load("chartsTableDemoViewController.fxml", controller);
		// Two 13-byte PHY uplinks from A, with uplink rssi -60 and -61 and downlink rssi -80 and
		// -81.
		receive(ED_A, -60, phy(1, -80, 13));
		receive(ED_A, -61, phy(2, -81, 13));
		refresh(controller);

		Pane charts = node("chartsContainer");
		// With the one-chart option on, as the layout starts, uplink and downlink RSSI share one
		// chart: series 0, named "U-" plus the device id, holds the uplink values and series 1 the
		// downlink values.
		LineChart<?, ?> one = chart(charts, "Uplink/Downlink RSSI");
		String a = DatatypeConverter.printHexBinary(ED_A);
		assertEquals("U-" + a, one.getData().get(0).getName());
		assertEquals(Arrays.asList(-60, -61), ys(one.getData().get(0)));
		assertEquals(Arrays.asList(-80, -81), ys(one.getData().get(1)));

		CheckBox useOne = node("cbUseOneChart");
		// The handler is called directly because setSelected alone does not fire the check box's
		// action.
		fx(() -> { useOne.setSelected(false); controller.cbUseOneChartChanged(); });
		// With the option off the container holds two charts, and each point goes into exactly one
		// of them.
		assertEquals(2, charts.getChildren().size());
		assertEquals(Arrays.asList(-60, -61), ys(chart(charts, "Uplink RSSI").getData().get(0)));
		assertEquals(Arrays.asList(-80, -81), ys(chart(charts, "Downlink RSSI").getData().get(0)));

		TableView<PhySample> table = node("tableView");
		// One row per device, holding the latest sample: downlink -81 and uplink -61.
		assertEquals(1, table.getItems().size());
		assertEquals(-81, table.getItems().get(0).getRssi());
		assertEquals(Integer.valueOf(-61), table.getItems().get(0).getUplinkRssi());
	}

	@Test
	public void listOnlyRssiDemoListsPhySamplesOfExactly13Bytes() throws Exception {
		ListOnlyRSSI controller = new ListOnlyRSSI(dc, mc);
		load("ListOnlyDemoViewController.fxml", controller);
		// 0xFFFF packets is read back as 65535, so the field is taken as unsigned.
		receive(ED_A, -60, phy(0xFFFF, -80, 13));
		// Both the 12-byte payload and the 14-byte one below are dropped; only exactly 13 bytes
		// are listed.
		receive(ED_B, -61, phy(3, -81, 12));
		byte[] longer = Arrays.copyOf(phy(3, -81, 13), 14);
		receive(ED_B, -61, longer);
		refresh(controller);

		TableView<PhySample> table = node("tableView");
		assertEquals(1, table.getItems().size());
		PhySample s = table.getItems().get(0);
		assertEquals(DatatypeConverter.printHexBinary(ED_A), s.getUuid());
		assertEquals(65535, s.getPackets());
		assertEquals(-80, s.getRssi());
		assertEquals(3300, s.getBatteryVoltage());
		// The payload's time of 1700000000 s comes back as 1700000000000 ms.
		assertEquals(1700000000000L, s.getSampleTime().getTime());
		assertEquals(Integer.valueOf(-60), s.getUplinkRssi());
		// The uplink time comes from the header's fifth int, scaled the same way.
		assertEquals("BS creation time", 1700000000000L, s.getUplinkTime().getTime());
	}
}
