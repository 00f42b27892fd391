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
import bratatix.wp.psconnection.PSConnectionManager;
import bratatix.wp.qa.model.WARFCNTest;

/**
 * WARFCNTest (the QA DCUTest suite) through MessageController and the device store: a fake BS link answers every
 * set-base-channel command with a "connected" device status for each device it brings back.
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
}
