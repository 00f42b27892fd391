/*
 * Runs each kind of AMI test against DirectFan, which passes every downlink payload straight to an
 * AmiFanDevice and queues the parsed answers for the test to read. The last test takes the
 * program's full path instead: MessageController, a socket connection to a base station started on
 * the loopback address, and a scheduled FANTestController.update. Test JSON is written with single
 * quotes, which json() turns into double quotes.
 */
package bratatix.wp.ami.controller;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Test;

import bratatix.wp.ami.model.AMIMessage;
import bratatix.wp.ami.model.AmiMessageFactory;
import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.controller.PSMessageStorage;
import bratatix.wp.psconnection.SocketPSConnectionManager;
import standin.AmiFanDevice;
import standin.BaseStationStandIn;

/** Each kind of AMI test (generic, time, xanLog, stress) run through AMITest against a FAN end device. */
public class AMITestTest {

	/** The controller with its downlinks handed straight to a FAN end device and the answers queued as its uplinks. */
	static class DirectFan extends FANTestController {
		final AmiFanDevice fan = new AmiFanDevice(0);
		/**
		 * This unbounded queue is filled by sendAmiMessage and drained by getAMIMessage.
		 */
		final LinkedBlockingQueue<AMIMessage> answers = new LinkedBlockingQueue<>();

		DirectFan() {
			// No message controller or stage is given, because DirectFan overrides both sending
			// and receiving.
			super(new DevicesController(), null, null);
		}

		@Override
		public void sendAmiMessage(AMIMessage msg, byte[] uuid, int endpoint) {
			byte[] payload = msg.getPayload();
			// A message with no payload never reaches the FAN and queues nothing.
			if (payload != null) {
				// Each payload the FAN returns becomes one queued message, in order.
				fan.onDownlink(endpoint, payload).forEach(p -> answers.add(AmiMessageFactory.createAmiMessage(p)));
			}
		}

		@Override
		public AMIMessage getAMIMessage(long millisTimeout) {
			try {
				// Waits up to the timeout; null on a timeout or an interrupt, which AMITest logs
				// as a timeout.
				return answers.poll(millisTimeout, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				return null;
			}
		}
	}

	static JSONObject json(String text) throws Exception {
		// Because every apostrophe becomes a double quote, no value in these strings can contain
		// an apostrophe.
		return (JSONObject) new JSONParser().parse(text.replace('\'', '"'));
	}

	/**
	 * A get with request id 7; %s takes the obisCode.
	 */
	static final String GET = "{'type':'get','dir':'out','requestId':7,'classId':3,'obisCode':'%s','attributeId':2,'selectType':0,'reqBlock':0}";
	static final String ENERGY = "0100010800FF";
	static final String FAN_PARAMS = "'opt':3,'pollPeriodSec':60,'connectPeriodSec':120,'setTimePeriod':7200,'timeTolerance':9,'initialDelay':4";

	/**
	 * Sets the fan parameters, reads them back, and expects the same values within 500 ms.
	 */
	static final String SET_GET_FAN_PARAMS = "{'type':'setFanParameters','dir':'out'," + FAN_PARAMS + "},{'type':'getFanParameters','dir':'out'},"
			+ "{'type':'fanParameters','dir':'in','timeout':500," + FAN_PARAMS + "}";

	private static UUTestResult run(AMITest test) {
		// DirectFan ignores the fan id, so any 16 bytes will do.
		test.setFan(new byte[16]);
		return test.run();
	}

	@Test
	public void aGenericTestPassesAndFailsOnAValueThatDiffers() throws Exception {
		DirectFan c = new DirectFan();
		String setGet = SET_GET_FAN_PARAMS + "," + String.format(GET, ENERGY) + ",{'type':'getResponse','dir':'in','timeout':500,'requestId':7,'status':0,'axdr':'060001E240'}";
		UUTestResult ok = run(new AMITest(c, json("{'name':'params','messages':[" + setGet + "]}"), 0));
		assertTrue(ok.getMessage(), ok.isSuccess());

		String details = "{'type':'getMeterDetails','dir':'out'},{'type':'meterDetails','dir':'in','timeout':500,'x':1,'firmwareVersion':'1.2.3'}";
		// Expects x to be 1, so the comparison fails and its message names x with the expected and
		// received values.
		UUTestResult failed = run(new AMITest(c, json("{'messages':[" + details + "]}"), 0));
		assertFalse(failed.isSuccess());
		assertTrue(failed.getMessage(), failed.getMessage().contains("x didn't match\nExpected 1 but received 4032"));

		// With no "out" message nothing is queued, so receive waits the full 100 ms. Without
		// "name" the log starts with "AMI test".
		UUTestResult timeout = run(new AMITest(c, json("{'messages':[{'type':'amiError','dir':'in','timeout':100,'errorCode':1}]}"), 0));
		assertFalse(timeout.isSuccess());
		assertTrue(timeout.getMessage(), timeout.getMessage().startsWith("AMI test\nTimeout waiting for AmiError"));
	}

	@Test
	public void aMalformedTestIsALoadError() throws Exception {
		DirectFan c = new DirectFan();
		// Four malformed tests: no messages, an unknown type, a setFanParameters with only opt,
		// and a message without dir. Each must fail in the constructor with an
		// IllegalArgumentException whose text starts with Test ".
		for (String bad : new String[] {"{'name':'none'}", "{'messages':[{'type':'nope','dir':'out'}]}",
				"{'messages':[{'type':'setFanParameters','dir':'out','opt':1}]}", "{'messages':[{'type':'getXanLog'}]}"}) {
			try {
				new AMITest(c, json(bad), 0);
				fail("loaded " + bad);
			} catch (IllegalArgumentException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("Test \""));
			}
		}
	}

	@Test
	public void aTimeTestPassesWithinTheToleranceAndFailsOutsideIt() throws Exception {
		DirectFan c = new DirectFan();
		JSONObject test = json("{'type':'time','timeout':500,'messages':[]}");
		UUTestResult ok = run(new AmiTestTime(c, test, 0));
		assertTrue(ok.getMessage(), ok.isSuccess());
		assertTrue(ok.getMessage(), ok.getMessage().contains("(tolerance 5 s)"));

		// Moves the FAN's network time by 3600 s; the pattern then accepts an offset from 3500 to
		// 3699 s.
		c.fan.networkTimeOffset = 3600;
		UUTestResult off = run(new AmiTestTime(c, test, 0));
		assertFalse(off.isSuccess());
		assertTrue(off.getMessage(), off.getMessage().matches("(?s).*off by 3[56]\\d\\d s.*"));
	}

	@Test
	public void aXanLogTestPassesWhenTheTrafficReachedTheXanAndFailsOtherwise() throws Exception {
		DirectFan c = new DirectFan();
		String get = String.format(GET, ENERGY) + ",{'type':'getResponse','dir':'in','timeout':500,'requestId':7}";
		// With xanId 1 a get passes. The fan parameter messages alone fail on the TO check with
		// xanId 1, but pass with the default xanId.
		UUTestResult ok = run(new AmiXanLogTest(c, json("{'type':'xanLog','xanId':1,'timeout':500,'messages':[" + get + "]}"), 0));
		assertTrue(ok.getMessage(), ok.isSuccess());

		String fanOnly = SET_GET_FAN_PARAMS;
		UUTestResult han = run(new AmiXanLogTest(c, json("{'type':'xanLog','xanId':1,'timeout':500,'messages':[" + fanOnly + "]}"), 0));
		assertFalse(han.getMessage(), han.isSuccess());
		assertTrue(han.getMessage(), han.getMessage().contains("TO: Expected more than"));
		assertTrue(run(new AmiXanLogTest(c, json("{'type':'xanLog','timeout':500,'messages':[" + fanOnly + "]}"), 0)).isSuccess());
	}

	@Test
	public void aStressTestMatchesEveryAnswerByRequestId() throws Exception {
		DirectFan c = new DirectFan();
		String pair = String.format(GET, ENERGY) + ",{'type':'getResponse','dir':'in','timeout':1000,'requestId':7,'status':0}";
		// 40 rounds send request ids 7 through 46, all distinct under the 0xFF mask, so every
		// answer pairs with exactly one pending message.
		UUTestResult ok = run(new AmiParallelStressTest(c, json("{'type':'stress','count':40,'messages':[" + pair + "]}"), 0));
		assertTrue(ok.getMessage(), ok.isSuccess());
		assertTrue(ok.getMessage(), ok.getMessage().contains("Sent 40 messages, 40 of 40 answers received (0 differ)"));

		// With this obisCode each answer has status 4 against an expected 0, so all 10 differ. The
		// last round's request id is 7 + 9 = 16.
		String undefined = String.format(GET, "0000636200FF") + ",{'type':'getResponse','dir':'in','timeout':1000,'requestId':7,'status':0}";
		UUTestResult failed = run(new AmiParallelStressTest(c, json("{'type':'stress','count':10,'messages':[" + undefined + "]}"), 0));
		assertFalse(failed.isSuccess());
		assertTrue(failed.getMessage(), failed.getMessage().contains("10 of 10 answers received (10 differ)"));
		assertTrue(failed.getMessage(), failed.getMessage().contains("request 16 differs:\nstatus didn't match\nExpected 0 but received 4"));
	}

	/** The program's path: downlinks through MessageController to the base-station stand-in, uplinks back by the refresh. */
	@Test
	public void aTestRunsThroughTheBaseStationToTheFan() throws Exception {
		// Starts a base station on port 0 with one device and no uplinks of its own; the port
		// actually used is read back with bs.port().
		BaseStationStandIn bs = BaseStationStandIn.start("--port", "0", "--devices", "1", "--uplinks", "none");
		DevicesController dc = new DevicesController();
		MessageController mc = new MessageController(dc);
		// The shared message storage is linked to this test's DevicesController.
		PSMessageStorage.getInstance().setDevicesController(dc);
		FANTestController c = new FANTestController(dc, mc, null);
		ScheduledExecutorService refresh = Executors.newSingleThreadScheduledExecutor();
		try {
			String host = InetAddress.getLoopbackAddress().getHostAddress();
			mc.connect(host, bs.port(), new SocketPSConnectionManager(host, bs.port(), mc, new LinkedBlockingQueue<>()));
			// Waits up to 100 × 50 ms = 5 s for the connection. It does not fail here; a
			// connection that never comes shows up later as a timeout.
			for (int i = 0; i < 100 && !mc.isConnected().get(); i++) {
				Thread.sleep(50);
			}
			mc.restartMessageStorage();
			// update runs every 50 ms on its own thread while test.run() blocks on this one.
			refresh.scheduleAtFixedRate(c::update, 0, 50, TimeUnit.MILLISECONDS);
			AMITest test = new AmiTestTime(c, json("{'type':'time','timeout':5000,'messages':[{'type':'getMeterDetails','dir':'out'},"
					+ "{'type':'meterDetails','dir':'in','timeout':5000,'deviceName':'5354414E44494E2D4D455445522D3100','x':4032}]}"), 1);
			// The fan id is 16 bytes: zeros in the first 8, then 0x0010100000000001 written
			// big-endian, ByteBuffer's default order.
			test.setFan(ByteBuffer.allocate(16).putLong(8, 0x0010100000000001L).array());
			UUTestResult result = test.run();
			assertTrue(result.getMessage(), result.isSuccess());
		} finally {
			// The refresh stops before the disconnect and the base station stop, and all three run
			// even when an assertion fails.
			refresh.shutdownNow();
			mc.disconnect();
			bs.stop();
		}
	}
}
