package bratatix.wp.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import bratatix.utils.DatatypeConverter;
import bratatix.utils.communication.ProgressDelegate;
import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.controller.PSMessageStorage;
import bratatix.wp.model.messages.PSUplink;
import bratatix.wp.psconnection.PSConnectionManager;
import bratatix.wp.qa.model.CompletenessBSTest;
import bratatix.wp.qa.model.DownlinksStressTest;
import bratatix.wp.qa.model.WARFCNTest;

/**
 * WARFCNTest (the QA DCUTest suite) through MessageController and the device store: a fake BS link answers every
 * set-base-channel command with a "connected" device status for each device it brings back.
 * The completeness test (CompletenessBSTest) is handed its uplinks directly; the downlink stress test sends through the link.
 */
public class WARFCNTestTest {

    private static final String ED_A = "02B0D8A0F3D8C4E910677040747946BC";
    private static final String ED_B = "02B0D8A0F3D8C4E910677040747946BD";

    private DevicesController dc;
    private MessageController mc;
    private RejoiningLink link;
    private final CountDownLatch finished = new CountDownLatch(1);
    private final ProgressDelegate delegate = new ProgressDelegate() {
        @Override public void updateProgress(int progress, int total) { }
        @Override public void progressFinished(Exception error) { finished.countDown(); }
    };

    /** BS side: queues the ED status frames the client would receive after each set base channel (cmd type 2). */
    private static class RejoiningLink extends PSConnectionManager {
        final List<String> rejoining = new CopyOnWriteArrayList<>();
        final List<Integer> channelsSet = new CopyOnWriteArrayList<>();

        RejoiningLink(MessageController mc) {
            super("127.0.0.1", 0, mc, new LinkedBlockingQueue<>());
        }

        @Override public void connect() { authenticated.set(true); }
        @Override public void disconnect() { }
        @Override public void receivedBytes(byte[] bytes) { }

        @Override
        public void sendBytes(byte[] bytes) {
            ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            if (bytes[2] == 0x04 && b.getShort(5) == 2) {
                channelsSet.add((int) b.getShort(7));
                for (String ed : rejoining) {
                    deviceConnected(ed);
                }
            }
        }

        void deviceConnected(String uuid) {
            ByteBuffer b = ByteBuffer.allocate(3 + 56).order(ByteOrder.LITTLE_ENDIAN);
            b.putShort((short) 1).put((byte) 0x05).put((byte) 0).put(DatatypeConverter.parseHexBinary(uuid)).put((byte) 2);
            inMessages.add(b.array());
        }
    }

    @Before
    public void setUp() throws Exception {
        dc = new DevicesController();
        mc = new MessageController(dc);
        PSMessageStorage.getInstance().setDevicesController(dc);
        link = new RejoiningLink(mc);
        mc.connect("127.0.0.1", 0, link);
        dc.clearDevices();
        link.deviceConnected(ED_A);
        link.deviceConnected(ED_B);
        for (int i = 0; i < 50 && dc.getDevices().size() < 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(2, dc.getDevices().size());
    }

    @After
    public void tearDown() {
        mc.disconnect();
    }

    private WARFCNTest runTest(long timeout, Integer... warfcns) throws InterruptedException {
        WARFCNTest test = new WARFCNTest(delegate, mc, dc, timeout, Arrays.asList(warfcns));
        new Thread(test).start();
        assertTrue("test did not finish", finished.await(15, TimeUnit.SECONDS));
        return test;
    }

    @Test
    public void allDevicesRejoinEveryChannel() throws Exception {
        link.rejoining.addAll(Arrays.asList(ED_A, ED_B));

        WARFCNTest test = runTest(3000L, 8410, 8405);

        assertEquals(Arrays.asList(8410, 8405), link.channelsSet);
        assertTrue(test.getResult().getMessage(), test.getResult().isSuccess());
        assertFalse(test.running());
        String msg = test.getResult().getMessage();
        assertTrue(msg, msg.contains("All devices rejoined the network for WARFCN: 8410 after "));
        assertTrue(msg, msg.contains("All devices rejoined the network for WARFCN: 8405 after "));
    }

    @Test
    public void deviceMissingUntilTimeoutFails() throws Exception {
        link.rejoining.add(ED_A);

        WARFCNTest test = runTest(1500L, 8410);

        assertEquals(Arrays.asList(8410), link.channelsSet);
        assertFalse(test.getResult().isSuccess());
        assertFalse(test.running());
        String msg = test.getResult().getMessage();
        assertTrue(msg, msg.startsWith("Only 1 of 2 rejoined the network for WARFCN: 8410 after "));
    }

    /** runs the completeness test for ED_A and ED_B and hands it their uplinks (application id 20, then the sequence number) */
    private CompletenessBSTest runCompleteness(Integer total, Long runTime, int[] snsA, int[] snsB) throws InterruptedException {
        CompletenessBSTest test = new CompletenessBSTest(total, runTime, Arrays.asList(ED_A, ED_B), delegate);
        new Thread(test).start();
        while (!test.running()) {
            Thread.sleep(5);
        }
        for (int i = 0; i < snsA.length + snsB.length; i++) {
            String ed = i < snsA.length ? ED_A : ED_B;
            int sn = i < snsA.length ? snsA[i] : snsB[i - snsA.length];
            test.processUplink(new PSUplink(0, new byte[] { 0x14, 0, (byte) sn }, DatatypeConverter.parseHexBinary(ed), (short) 0));
        }
        assertTrue("test did not finish", finished.await(15, TimeUnit.SECONDS));
        return test;
    }

    @Test
    public void completenessFailsWhenFewerUplinksThanExpectedCame() throws Exception {
        CompletenessBSTest test = runCompleteness(4, 300L, new int[] { 1, 2 }, new int[] { 7 });

        String msg = test.getResult().getMessage();
        assertFalse(msg, test.getResult().isSuccess());
        assertTrue(msg, msg.contains(ED_A + ": 2 messages received. Expected: 4\n"));
    }

    @Test
    public void completenessFailsWhenAListedDeviceSendsNoUplinks() throws Exception {
        CompletenessBSTest test = runCompleteness(3, 3000L, new int[] { 1, 2, 3 }, new int[0]);

        String msg = test.getResult().getMessage();
        assertFalse(msg, test.getResult().isSuccess());
        assertTrue(msg, msg.contains(ED_B + ": 0 messages received. Expected: 3\n"));
    }

    @Test
    public void completenessReadsTheSequenceNumberAsAnUnsignedByte() throws Exception {
        CompletenessBSTest test = runCompleteness(4, 3000L, new int[] { 127, 128 }, new int[] { 254, 255 });

        assertTrue(test.getResult().getMessage(), test.getResult().isSuccess());
        assertEquals(Long.valueOf(128), test.getUplinks().get(ED_A).get(1).snSample);
    }

    @Test
    public void downlinkStressFailsWhenTheConnectionIsLost() throws Exception {
        mc.isConnected().set(false);
        DownlinksStressTest test = new DownlinksStressTest(delegate, 10, 2, null, mc, Arrays.asList(ED_A), 8);
        new Thread(test).start();
        assertTrue("test did not finish", finished.await(15, TimeUnit.SECONDS));

        assertFalse(test.getResult().isSuccess());
        String msg = test.getResult().getMessage();
        assertTrue(msg, msg.startsWith("Lost connection in iteration 0 i: 0 Downlink "));
        assertTrue(msg, msg.contains("Ran 2 iterations in "));
    }
}
