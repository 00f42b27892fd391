package bratatix.wp.test;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import bratatix.utils.DatatypeConverter;
import bratatix.wp.controller.ConnectionObserver;
import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.controller.PSMessageStorage;
import bratatix.wp.model.messages.pscommands.PSCommand;
import bratatix.wp.model.messages.pscommands.PSCommandParameter;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponseBSParameter;
import bratatix.wp.psconnection.PSConnectionErrorCode;
import bratatix.wp.psconnection.SocketPSConnectionManager;
import bratatix.wp.psconnection.UUBaseFinder;
import bratatix.wp.psconnection.WSConnectionManager;
import standin.BaseStationStandIn;

/** Connection jobs (connect, authenticate, refuse, WebSocket, discover) against the base-station stand-in in stubs/. */
public class BaseStationConnectionTest {
    private static final String ID = "5354414E44494E2D4253000000000001";

    /** Records what MessageController tells the first connection observer (the main window in the programs). */
    static class Observer implements ConnectionObserver {
        /**
         * Each future completes only once, so a later callback cannot change an outcome already
         * seen; a new observer is needed for each new connection.
         */
        final CompletableFuture<Boolean> auth = new CompletableFuture<>();
        final CompletableFuture<Boolean> bsInfo = new CompletableFuture<>();

        /**
         * A failed connection completes the wait with false at once instead of waiting for the
         * timeout.
         */
        public void connectionFailed(PSConnectionErrorCode errorCode) { auth.complete(false); }
        public void authenticationFinished(boolean ok) { auth.complete(ok); }
        public boolean getBSInfo() { bsInfo.complete(true); return true; }
    }

    private final DevicesController dc = new DevicesController();
    private final MessageController mc = new MessageController(dc);
    private final Observer observer = new Observer();
    private BaseStationStandIn bs;

    @Before
    public void setUp() {
        // Incoming messages are stored into this test's devices controller.
        PSMessageStorage.getInstance().setDevicesController(dc);
        mc.addConnectionObserver(observer);
    }

    @After
    public void tearDown() {
        try { mc.disconnect(); } catch (RuntimeException e) { /* already disconnected */ }
        if (bs != null) bs.stop();
    }

    private static int freePort() throws Exception {
        // Binds any free loopback port and closes it at once, returning a port that nothing
        // listens on at that moment.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { return s.getLocalPort(); }
    }

    /** Connects mc to the stand-in over TCP, as the connection bar does; true once authenticated. */
    static boolean connect(MessageController mc, BaseStationStandIn bs) throws Exception {
        // A fresh observer, since one already completed by an earlier connection would return its
        // old result.
        Observer observer = new Observer();
        mc.addConnectionObserver(observer);
        mc.connect("127.0.0.1", bs.port(), new SocketPSConnectionManager("127.0.0.1", bs.port(), mc, new LinkedBlockingQueue<>()));
        // Throws TimeoutException when nothing is reported within 10 seconds.
        return observer.auth.get(10, TimeUnit.SECONDS);
    }

    private boolean connectTcp(String host, int port) throws Exception {
        mc.connect(host, port, new SocketPSConnectionManager(host, port, mc, new LinkedBlockingQueue<>()));
        return observer.auth.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void connectsAuthenticatesAndReadsTheBaseStation() throws Exception {
        bs = BaseStationStandIn.start("--host", "127.0.0.1", "--port", "0");
        assertTrue(connectTcp("127.0.0.1", bs.port()));
        assertTrue(observer.bsInfo.get(10, TimeUnit.SECONDS));
        // The id was stored in the devices controller while the connection was set up.
        assertEquals(ID, DatatypeConverter.printHexBinary(dc.getBaseStationId()));
    }

    @Test
    public void theSameManagerAuthenticatesAgainAfterADisconnect() throws Exception {
        bs = BaseStationStandIn.start("--port", "0", "--uplinks", "none");
        // Kept in a variable so the same manager object is handed to `connect` a second time.
        SocketPSConnectionManager manager = new SocketPSConnectionManager("127.0.0.1", bs.port(), mc, new LinkedBlockingQueue<>());
        mc.connect("127.0.0.1", bs.port(), manager);
        assertTrue(observer.auth.get(10, TimeUnit.SECONDS));
        mc.disconnect();
        Thread.sleep(500); // Connect pressed again: the old reader thread has ended on the closed socket
        Observer again = new Observer();
        mc.addConnectionObserver(again);
        mc.connect("127.0.0.1", bs.port(), manager);
        assertTrue(again.auth.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void aBaseStationParameterSetIsReadBack() throws Exception {
        bs = BaseStationStandIn.start("--port", "0", "--uplinks", "none");
        assertTrue(connectTcp("127.0.0.1", bs.port()));
        // The value 17 as four little-endian bytes.
        byte[] v = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(17).array();
        CompletableFuture<PSCommand> set = new CompletableFuture<>(), get = new CompletableFuture<>();
        // Mode byte 1 with a value sets the parameter; its answer must report success.
        mc.sendMessage(new PSCommandParameter(set::complete, "BS_TX_PWR", "", (byte) 1, v, 0));
        assertTrue(set.get(10, TimeUnit.SECONDS).getResponse().isSuccess());
        // Mode byte 0 without a value asks for it back.
        mc.sendMessage(new PSCommandParameter(get::complete, "BS_TX_PWR", "", (byte) 0, null, 0));
        assertEquals(Long.valueOf(17), ((PSCommandResponseBSParameter) get.get(10, TimeUnit.SECONDS).getResponse()).getValue());
    }

    @Test
    public void aWrongKeyIsRefused() throws Exception {
        bs = BaseStationStandIn.start("--port", "0", "--wrong-key");
        assertFalse(connectTcp("127.0.0.1", bs.port()));
        // After the refused authentication the controller reports no connection.
        assertFalse(mc.isConnected().get());
    }

    @Test
    public void aStoppedBaseStationFailsTheConnection() throws Exception {
        // Nothing listens on the port, so `connectionFailed` reports false.
        assertFalse(connectTcp("127.0.0.1", freePort()));
    }

    @Test
    public void webSocketModeHandshakeReadsTheBaseStation() throws Exception {
        int port = freePort();
        // Filled inside the authentication callback, so it shows whether the id is already known
        // when authentication finishes.
        CompletableFuture<String> idAtAuth = new CompletableFuture<>(); // what the connection bar shows
        mc.addConnectionObserver(new Observer() {
            public void authenticationFinished(boolean ok) { idAtAuth.complete(DatatypeConverter.printHexBinary(dc.getBaseStationId())); }
        });
        mc.connect("127.0.0.1", port, new WSConnectionManager("127.0.0.1", port, mc, new LinkedBlockingQueue<>()));
        bs = BaseStationStandIn.start("--ws", "--port", Integer.toString(port));
        assertTrue(observer.auth.get(15, TimeUnit.SECONDS));
        assertTrue(observer.bsInfo.get(10, TimeUnit.SECONDS));
        assertEquals(ID, idAtAuth.get(10, TimeUnit.SECONDS));

        mc.disconnect(); // Connect again at once: the server binds while the old port is in TIME_WAIT
        Observer again = new Observer();
        mc.addConnectionObserver(again);
        mc.connect("127.0.0.1", port, new WSConnectionManager("127.0.0.1", port, mc, new LinkedBlockingQueue<>()));
        assertTrue(again.auth.get(15, TimeUnit.SECONDS));
    }

    /** Only between the network namespaces made by .ci/discovery-test, which starts the stand-in on -Dstandin.discovery.host. */
    @Test
    public void discoveryFindsTheBaseStationAndConnects() throws Exception {
        String host = System.getProperty("standin.discovery.host");
        // Without the property the test is skipped, not failed.
        Assume.assumeTrue("runs only inside the namespaces of .ci/discovery-test", host != null);
        UUBaseFinder finder = new UUBaseFinder();
        finder.findBaseStations(7878, 2500);
        Map<String, InetAddress> found = finder.getResults();
        assertEquals(host, found.get(ID).getHostAddress());
        assertTrue(connectTcp(found.get(ID).getHostAddress(), 7878));
    }
}
