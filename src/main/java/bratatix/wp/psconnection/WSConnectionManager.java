/*
 * Bridges a WebSocket server to the PSConnectionManager flow. connect starts the server on its own
 * thread, incoming byte arrays arrive through receivedBytes, and outgoing bytes leave through
 * sendBytes. The first message received is taken as the base station ID: it is stored directly and
 * marks the session authenticated. Later messages are queued on inMessages for the consumer.
 */
package bratatix.wp.psconnection;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;

import bratatix.wp.controller.PSMessageStorage;
import bratatix.wp.model.messages.PSMessageFactory;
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
        // run blocks for the server's lifetime, so it gets a new thread and connect returns at
        // once.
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
        // Bytes sent before the first incoming message has set authenticated are dropped, not
        // buffered.
        if (authenticated.get()) {
            pswsConnection.sendMessage(bytes);
        }
    }

    @Override
    public void receivedBytes(byte[] bytes) {
        if (!receivedBaseStationId.get()) {
            ApplicationLogger.debug("WS: Received Base Station ID");
            receivedBaseStationId.set(true);
            // stored now, not queued: the view shows the BS id as soon as authentication is finished
            PSMessageStorage.getInstance().addMessage(PSMessageFactory.createMessageFromBytes(bytes));
            authenticated.set(true);
            delegate.authenticationFinished(true);
        } else {
            try {
                // getBSInfo is asked again on each later message until it returns true.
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
