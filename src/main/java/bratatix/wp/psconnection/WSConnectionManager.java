package bratatix.wp.psconnection;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;

import bratatix.wp.util.ApplicationLogger;

public class WSConnectionManager extends PSConnectionManager {
    private PSWSConnection pswsConnection;
    private boolean gotBSInfo;

    public WSConnectionManager(String host, int port,
                        PSConnectionManagerDelegate delegate,
                        BlockingQueue<byte[]> inQueue) {
        super(host, port, delegate, inQueue);
        System.out.println("Create WS server on " + host + " port " + port);
        pswsConnection = new PSWSConnection(new InetSocketAddress(host, port), this);
    }

    @Override
    public void connect() throws PSConnectionException {
        Thread wsServerThread = new Thread(() -> {
            pswsConnection.run();
        });
        wsServerThread.start();
    }

    @Override
    public void disconnect() {
        try {
            pswsConnection.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendBytes(byte[] bytes) {
        if (authenticated.get()) {
            pswsConnection.sendMessage(bytes);
        }
    }

    @Override
    public void receivedBytes(byte[] bytes) {
        if (!receivedBaseStationId.get()) {
            ApplicationLogger.debug("WS: Received Base Station ID");
            try {
                receivedBaseStationId.set(true);
                inMessages.put(bytes);
                authenticated.set(true);
                delegate.authenticationFinished(true);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (!gotBSInfo) {
                    gotBSInfo = delegate.getBSInfo();
                }
                inMessages.put(bytes);
            } catch (InterruptedException e) {
                ApplicationLogger.debug("WSConnectionManager: received interrupted");
            }
        }
    }
}
