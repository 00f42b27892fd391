/*
 * TCP client for a base station. connect opens the socket, starts a reader and a writer thread
 * that report back to this object, and starts a timer that disconnects with TIME_OUT unless
 * authentication has finished within PS_AUTHENTICATE_TIMEOUT. receivedBytes runs a fixed sequence.
 * The first message is the base station id, which is queued. The next is a challenge, which is
 * encrypted and sent back. The one after that is the authentication result. After a successful
 * result, every message goes into inMessages, and delegate.getBSInfo is called until it returns
 * true. sendBytes drops data until authentication succeeds.
 */
package bratatix.wp.psconnection;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import bratatix.wp.controller.UserManager;
import bratatix.wp.model.messages.PSMessage;
import bratatix.wp.model.messages.PSMessageAuthenticated;
import bratatix.wp.model.messages.PSMessageFactory;
import bratatix.wp.psconnection.auth.PSAuth;
import bratatix.wp.util.ApplicationLogger;

/**
 * Extends from abstract class {@link PSConnectionManager}
 *
 */

public class SocketPSConnectionManager extends PSConnectionManager {
    private Socket socket;
    private PSInConnection inConnection;
    private PSOutConnection outConnection;
    private Thread threadInConnection;
    private Thread threadOutConnection;
    /**
     * Marks that the challenge step is done, so the next message is read as the authentication
     * result; connect resets it.
     */
    private AtomicBoolean receivedChallenge;
    private Timer timeOutTimer;

    /**
     * Stays false until delegate.getBSInfo returns true; disconnect resets it.
     */
    private boolean gotBSInfo;


    /**
     * Authenticates socket connection with BS by encrypting the challenge provided by the BS
     *
     * @param challenge received from the BS
     * @return encrypted challenge
     */
    private byte[] authenticate(byte[] challenge) {
        // Encrypts with the PsAuth held by the UserManager singleton.
        PSAuth psAuth = UserManager.getInstance().getPsAuth();
        return psAuth.encryptMessage(challenge);
    }

    /**
     * Processes the BS response to the encrypted challenge sent before
     *
     * @param response
     * @return authentication was successful (true) or not (false)
     */
    private boolean processAuthResponse(byte[] response) {
        PSMessage psMsg;
        boolean accepted = false;

        try {
            // A parse error or any message type other than PSMessageAuthenticated counts as
            // rejection.
            psMsg = PSMessageFactory.createMessageFromBytes(response);
            if (psMsg instanceof PSMessageAuthenticated) {
                PSMessageAuthenticated authMessage = (PSMessageAuthenticated) psMsg;
                accepted = authMessage.isAuthenticated();
            } else {
                ApplicationLogger.debug("Expecting message type " + PSConstants.PSMESSAGE_TYPE_AUTHENTICATED + " but received " + psMsg.getMessageId());
                accepted = false;
            }
        } catch (Exception e) {
            accepted = false;
        }
        return accepted;
    }

    public SocketPSConnectionManager(String host, int port, PSConnectionManagerDelegate delegate, BlockingQueue<byte[]> inMessages) {
        super(host, port, delegate, inMessages);
        this.socket = null;
        this.inConnection = null;
        this.outConnection = null;
        this.receivedChallenge = new AtomicBoolean(false);
        this.timeOutTimer = null;
        this.gotBSInfo = false;
    }

    @Override
    public void connect() throws PSConnectionException {
        // Does nothing while a socket exists. When the socket connect fails, the field keeps the
        // unconnected socket, so disconnect has to run before a later connect will try again.
        if (this.socket == null) {
            try {
                this.socket = new Socket();
                // The TCP connect waits up to PSCONNECT_TIMEOUT, which is 5000 ms. An IOException
                // becomes an unchecked PSConnectionException.
                this.socket.connect(new InetSocketAddress(this.host, this.port), PSCONNECT_TIMEOUT);

            } catch (IOException e) {
                throw new PSConnectionException();
            }
            // a new connection starts again with the BS id and the challenge
            this.receivedBaseStationId.set(false);
            this.receivedChallenge.set(false);
            // Both threads share one socket and report to this manager through receivedBytes and
            // connectionFailed.
            this.inConnection = new PSInConnection(socket, this);
            this.outConnection = new PSOutConnection(socket, this);
            this.threadInConnection = new Thread(this.inConnection);
            this.threadOutConnection = new Thread(this.outConnection);
            this.threadInConnection.start();
            this.threadOutConnection.start();

            final SocketPSConnectionManager connectionManager = this;
            TimerTask finishRequestTimer = new TimerTask() {
                @Override
                public void run() {
                    connectionManager.authenticationTimeFinished();
                }
            };
            // Cancels any earlier timer, so only one timeout is pending.
            if (this.timeOutTimer != null) {
                this.timeOutTimer.cancel();
            }
            // The timer thread is a daemon and does not keep the JVM running.
            this.timeOutTimer = new Timer(true);
            this.timeOutTimer.schedule(finishRequestTimer, PS_AUTHENTICATE_TIMEOUT);
        }
    }

    @Override
    public void disconnect() {
        // Cancelling the timer first stops it from firing a TIME_OUT after a deliberate
        // disconnect.
        if (this.timeOutTimer != null) {
            this.timeOutTimer.cancel();
        }
        if (this.threadInConnection != null) {
            this.threadInConnection.interrupt();
            this.threadInConnection = null;
        }
        if (this.threadOutConnection != null) {
            this.threadOutConnection.interrupt();
            this.threadOutConnection = null;
        }
        this.inConnection = null;
        this.outConnection = null;
        if (this.socket != null) {
            try {
                // Closing the socket makes a read that is blocked in the reader thread throw, and
                // that thread reports CONNECTION_ENDED.
                this.socket.close();
                this.socket = null;
            } catch (IOException e) {
                e.printStackTrace();
                // When close fails, the socket field stays set and the authentication flags are
                // not reset before the exception leaves.
                throw new PSConnectionException();
            }
        }
        this.authenticated.set(false);
        this.gotBSInfo = false;
    }

    /**
     * Runs on the timer thread after PS_AUTHENTICATE_TIMEOUT. If authentication has not yet
     * succeeded, it disconnects first and then reports TIME_OUT to the delegate.
     */
    public void authenticationTimeFinished() {
        this.timeOutTimer = null;
        if (!this.isAuthenticated().get()) {
            ApplicationLogger.debug("Didn't receive authentication message. Discconnect");
            this.disconnect();
            this.connectionFailed(PSConnectionErrorCode.TIME_OUT);
        }
    }

    @Override
    public void sendBytes(byte[] bytes) {
        // Before authentication, outgoing data is dropped without notice. The challenge reply is
        // sent straight to outConnection for this reason.
        if (this.authenticated.get()) this.outConnection.sendBytes(bytes);
    }

    @Override
    public AtomicBoolean isAuthenticated() {
        return this.authenticated;
    }

    @Override
    public void receivedBytes(byte[] bytes) {
        boolean accepted;
        byte[] encryptedChallenge;
        // The first message after connect is always taken as the base station id.
        if (!receivedBaseStationId.get()) {
            // It is the first message received so it is the id of the Base Station
            ApplicationLogger.debug("Received Base Station ID");
            receivedBaseStationId.set(true);

            try {
                // put blocks if the queue is bounded and full.
                this.inMessages.put(bytes);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else if (!this.authenticated.get()) {
            // Receive authentication challenge
            if (!this.receivedChallenge.get()) {
                // Process authentication challenge
                encryptedChallenge = authenticate(bytes);
                // Sent directly, because sendBytes would drop it while authenticated is still
                // false.
                this.outConnection.sendBytes(encryptedChallenge);
                this.receivedChallenge.set(true);
            } else {
                accepted = processAuthResponse(bytes);
                if (accepted) {
                    ApplicationLogger.debug("Authentication response: Accepted. Stay connected");
                    this.authenticated.set(true);

                } else {
                    ApplicationLogger.debug("Authentication response: Not accepted. Disconnect");
                    // On rejection, the connection is closed before the delegate is told, so the
                    // delegate sees false with no socket open.
                    this.disconnect();
                }
                this.delegate.authenticationFinished(accepted);
            }
        } else {
            try {
                // getBSInfo is called on each incoming message until it reports a successful send.
                if(!gotBSInfo) {
                    gotBSInfo = this.delegate.getBSInfo();
                }
                // An interrupt while waiting on a full queue drops this message, and the failure
                // is only logged.
                this.inMessages.put(bytes);
            } catch (InterruptedException e) {
                ApplicationLogger.debug("PSConnectionManager: received interrupted");
            }

        }
    }

    @Override
    public void connectionFailed(PSConnectionErrorCode errorCode) {
        if (delegate != null) {
            delegate.connectionFailed(errorCode);
        }
        ApplicationLogger.debug("connection failed ERR: " + errorCode);
    }
}
