/*
 * Links a connection manager to the rest of the application. connect starts an
 * IncomingMessagesProcessor thread on the manager's incoming queue and then opens the connection.
 * Parsed messages come back through receiveMessage, which acknowledges them, checks them for new
 * devices and stores them. Outgoing messages go through sendMessage, which records them in the
 * shared PSMessageStorage and writes their bytes. Connection failures and authentication results
 * are passed on to the registered observers.
 */
package bratatix.wp.controller;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import bratatix.wp.model.messages.PSAckMessage;
import bratatix.wp.model.messages.PSDownlink;
import bratatix.wp.model.messages.PSMessage;
import bratatix.wp.model.messages.PSMessageDiscovery;
import bratatix.wp.model.messages.PSMessageResponse;
import bratatix.wp.psconnection.PSConnectionErrorCode;
import bratatix.wp.psconnection.PSConnectionException;
import bratatix.wp.psconnection.PSConnectionManager;
import bratatix.wp.psconnection.PSConnectionManagerDelegate;
import bratatix.wp.util.ApplicationLogger;
import bratatix.wp.psconnection.PSConstants;

public class MessageController implements PSConnectionManagerDelegate, MessageReceiver {
	
	/**
	 * The list is guarded by synchronizing on the list itself wherever it is read or changed.
	 */
	private List<ConnectionObserver> connectionObservers;
	private PSConnectionManager connectionManager;
	private IncomingMessagesProcessor msgProcessor;
	private Thread msgProcessorThread = null;
	/**
	 * Set by disconnect so that failures reported after it are ignored, and cleared again by
	 * connect.
	 */
	private AtomicBoolean manuallyDisconnected;
	private DevicesController devicesController;
	
	public MessageController(DevicesController devicesController){
		
		this.connectionManager = null;
		this.msgProcessor = null;
		this.devicesController = devicesController;
		this.connectionObservers = new LinkedList<>();
		this.manuallyDisconnected = new AtomicBoolean(false);
	}
	
	public void connect(String host, int port, PSConnectionManager connManager){
		
		// A second connect while the processor thread exists does nothing. Only disconnect clears
		// the thread so that a new connection can start.
		if(this.msgProcessorThread == null){
		
			this.manuallyDisconnected.set(false);
			
			this.connectionManager = connManager;
			this.msgProcessor = new IncomingMessagesProcessor(connManager.getInMessagesQueue(), this);
			this.msgProcessorThread = new Thread(this.msgProcessor);
			// The processor is already taking from the manager's queue before the connection is
			// opened.
			this.msgProcessorThread.start();
			
			try {
				
				this.connectionManager.connect();
			} catch (PSConnectionException e) {
				
				// A failure to connect is reported as failed authentication, which disconnects and
				// tells every observer.
				this.authenticationFinished(false);
			}
		}
	}
	
	/**
	 * Expects an earlier connect, since it uses the manager and the thread without checking them.
	 * It clears both so that connect can run again.
	 */
	public void disconnect(){
		
		this.manuallyDisconnected.set(true);
		this.connectionManager.disconnect();
		this.connectionManager = null;
		
		// The interrupt ends the processor's wait on its queue and so stops that thread.
		this.msgProcessorThread.interrupt();
		this.msgProcessorThread = null;
	}
	
	public synchronized void sendMessage(PSMessage message){
		
		// With no connection manager, the message is dropped without being stored.
		if(this.connectionManager != null){
			
			ApplicationLogger.debug("Send message. Type: " + message.getTypeCode() + " seq #: " + message.getMessageId() + " data: " + message.getDataString());
			
			PSMessageStorage.getInstance().addMessage(message);
			
			if(message instanceof PSDownlink){
				
				PSDownlink dl = (PSDownlink)message;
				
				// For downlinks addressed by UUID, the message records whether the devices
				// controller knows that target.
				if(dl.getBytesForTarget() == PSConstants.BYTES_FOR_UUID){
					
					dl.setTargetExists(devicesController.getDeviceForId(dl.getTarget()) != null);
				}
			}
			
			this.connectionManager.sendBytes(message.toBytes());
			
			// Responses are added to storage above but are not stored as sent messages.
			if(!(message instanceof PSMessageResponse)){
			
				PSMessageStorage.getInstance().storeSentMessage(message);
			}
		}
	}
	
	/**
	 * The method holds the controller's lock for the whole batch, so no other send can fall
	 * between these messages. The nested sendMessage calls take the same lock again.
	 */
	public synchronized void sendMessages(List<PSMessage> messages){
		
		for(PSMessage m: messages){
			
			this.sendMessage(m);
		}
	}
	
	@Override
	public synchronized void receiveMessage(PSMessage message) {
		
		// Responses and discovery messages get no acknowledgement and are not checked for new
		// devices, but they are still stored below.
		if(!(message instanceof PSMessageResponse) && !(message instanceof PSMessageDiscovery)){
			
			PSAckMessage ack = new PSAckMessage(message.getMessageId());
			this.sendMessage(ack);
			
			devicesController.lookForNewDeviceInMessage(message);
		}
		
		PSMessageStorage.getInstance().addMessage(message);
	}

	@Override
	public void connectionFailed(PSConnectionErrorCode errorCode) {
		
		// After a manual disconnect, failures are not reported. This also covers the call to
		// disconnect below, which sets the flag, so later failures stay silent until the next
		// connect.
		if(!this.manuallyDisconnected.get()){
			
			this.disconnect();
			
			synchronized(this.connectionObservers){
			
				for(ConnectionObserver connectionObserver: this.connectionObservers){
					
					connectionObserver.connectionFailed(errorCode);
				}
			}
		}
	}

	@Override
	public void authenticationFinished(boolean authenticated) {
		
		if(!authenticated){
			
			this.disconnect();
		}
		
		synchronized(this.connectionObservers){
			
			for(ConnectionObserver connectionObserver: this.connectionObservers){
				
				connectionObserver.authenticationFinished(authenticated);
			}
		}
	}
	
	public void addConnectionObserver(ConnectionObserver observer){
		
		synchronized(connectionObservers){
	
			this.connectionObservers.add(observer);
		}
	}
	
	public void removeConnectionObserver(ConnectionObserver observer){
		
		synchronized(connectionObservers){
		
			this.connectionObservers.remove(observer);
		}
	}
	
	/**
	 * With no connection manager, it returns a new flag set to false.
	 */
	public AtomicBoolean isConnected(){
		
		AtomicBoolean connected = new AtomicBoolean(false);
		
		if(this.connectionManager != null){
			
			connected = this.connectionManager.isAuthenticated();
		}
		
		return connected;
	}
	
	public DevicesController getDevicesController(){
		
		return this.devicesController;
	}
	
	public void restartMessageStorage(){
		
		PSMessageStorage.getInstance().restart();
	}
	
	public String getCurrentHost(){
		
		String host = null;
		
		if(this.connectionManager != null){
			
			host = this.connectionManager.getHost();
		}
		
		return host;
	}

	@Override
	public boolean getBSInfo() {
		
		synchronized(this.connectionObservers){
			
			// Only the first registered observer is asked
			for(Iterator iterator = this.connectionObservers.iterator(); iterator.hasNext();){
				
				ConnectionObserver connectionObserver = (ConnectionObserver)iterator.next();
				
				return connectionObserver.getBSInfo();
			}
		}
		
		return false;
	}
}
