/*
 * Connects to and disconnects from a base station, and finds base stations on the local network;
 * subclasses supply disableMenuAndActions. Connecting runs messageController.connect on a new
 * thread with a SocketPSConnectionManager. The result returns through the ConnectionObserver
 * callbacks connectionFailed and authenticationFinished, which re-enable the pane, toggle menus
 * and refresh labels. Discovery runs UUBaseFinder on a worker thread, then on the FX thread offers
 * a choice dialog; the chosen host fills the host field and starts a connect.
 */
package bratatix.wp.view;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.LinkedBlockingQueue;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;

import bratatix.utils.DatatypeConverter;
import bratatix.wp.controller.BaseStationNameManager;
import bratatix.wp.controller.ConnectionObserver;
import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.controller.UserManager;
import bratatix.wp.psconnection.PSConnectionErrorCode;
import bratatix.wp.psconnection.PSConnectionManager;
import bratatix.wp.psconnection.SocketPSConnectionManager;
import bratatix.wp.psconnection.UUBaseFinder;
import bratatix.wp.psconnection.auth.PSAuth;

/**
 * Registers itself as a connection observer in initialize, so connection outcomes come back
 * through its callbacks.
 */
public abstract class ConnectionManagerViewController extends BaseViewController implements ConnectionObserver {
	
	/**
	 * Joins id and address in discovery choices. Only its first character, a space, is used to
	 * split them, so the id ends at the first space.
	 */
	private static final String BASE_ID_IP_SEPARATOR = " | ";
	/**
	 * Passed to findBaseStations as its wait argument.
	 */
	private static final int FIND_WAIT_TIME = 2500;
	
	@FXML protected BorderPane rootPane;
	
	@FXML protected Label labelConnectionStatus;
	@FXML protected Button connectionButton;
	@FXML protected TextField labelBaseStationId;
	
	@FXML protected TextField inputHost;
	@FXML protected TextField inputPort;
	
	@FXML protected Label labelStatus;
	
	protected PSAuth user = UserManager.getInstance().getPsAuth();
	
	/**
	 * The port field is visible only if this is true when initialize runs.
	 */
	protected boolean displayInputPort = false;

	/**
	 * Passes a null command status receiver to the base class.
	 */
	public ConnectionManagerViewController(MessageController mc, DevicesController dc) {
		super(dc, mc, null);
	}
	
	public void initialize() {
		
		inputHost.setText("127.0.0.1");
		inputPort.setText(Integer.toString(7878));

		// Ties layout space to visibility, so a hidden port field takes no room.
		inputPort.managedProperty().bind(inputPort.visibleProperty());
		inputPort.setVisible(displayInputPort);

		// as soon as it has been loaded its a ConnectionObserver
		this.messageController.addConnectionObserver(this);
		
	}

	/**
	 * Each connection gets its own new queue.
	 */
	public PSConnectionManager getNewPSConnectionManager(final String host, final int port) {

		return new SocketPSConnectionManager(host, port, messageController, new LinkedBlockingQueue<>());

	}

	/**
	 * Any connection error is handled as a failed authentication; the error code is ignored.
	 */
	@Override
	public  void connectionFailed(PSConnectionErrorCode errorCode) {
		authenticationFinished(false);

	}

	/**
	 * Run after each successful authentication, so stored messages and device data start over for
	 * the new connection.
	 */
	private void restartStorages() {
		this.messageController.restartMessageStorage();
		this.devicesController.restart(true, true);
	}

	public void updateConnectionStatus(final String status) {
		
		Platform.runLater(new Runnable() {
            @Override public void run() {
            	ConnectionManagerViewController.this.labelConnectionStatus.setText(status);
            }
		});
	}
	
	/**
	 * Shows the base station id as hex, or the name BaseStationNameManager holds for that hex
	 * string. It re-enables the button and leaves host and port editable only while disconnected.
	 */
	public void updateConnectionStatus(final boolean connected) {
		
		Platform.runLater(new Runnable() {
            @Override public void run() {
            	
                if(connected) {
                	ConnectionManagerViewController.this.labelConnectionStatus.setText("Connected");
                	ConnectionManagerViewController.this.connectionButton.setText("Disconnect");
                	
                	byte[] bsid = ConnectionManagerViewController.this.devicesController.getBaseStationId();
		        	String bsidStr = DatatypeConverter.printHexBinary(bsid);
                	
		        	String bsName = BaseStationNameManager.getInstance().getNameForUUID(bsidStr);
		        	
		        	if(bsName != null) {
		        		bsidStr = bsName;
		        	}
		        	
                	ConnectionManagerViewController.this.labelBaseStationId.setText("Base Station "+ bsidStr);
                }
                else {
                	ConnectionManagerViewController.this.labelConnectionStatus.setText("Disconnected");
                	ConnectionManagerViewController.this.connectionButton.setText("Connect");
                	ConnectionManagerViewController.this.labelBaseStationId.setText("");
                }
                
                ConnectionManagerViewController.this.setConnectionParamsEditable(!connected);
                ConnectionManagerViewController.this.connectionButton.setDisable(false);
            }
		});
	}
	

	private void setConnectionParamsEditable(boolean editable) {
		
		inputHost.setEditable(editable);
		inputPort.setEditable(editable);
		
	}
	
	private void setConnectionParamsVisible(boolean visible) {

		inputHost.managedProperty().bind(inputHost.visibleProperty());
		inputHost.setVisible(visible);

		inputPort.managedProperty().bind(inputPort.visibleProperty());
		inputPort.setVisible(visible & displayInputPort);
		
	}
	
	/**
	 * disableUI(false) undoes the disableUI(true) done by connect or discovery. Menus and actions
	 * stay disabled unless authenticated.
	 */
	@Override
	public void authenticationFinished(boolean authenticated) {

		disableUI(false);
		disableMenuAndActions(!authenticated);
		
		updateConnectionStatus(authenticated);

		if(!authenticated) {
			
			displayErrorMessage("Connection Failure", "Connection failure. Please check network environment.");
			
			this.setLastStatusLabel("Connection Failure");

		} else {

			this.setLastStatusLabel("Connected to base station");

			// Only a successful authentication clears the old storages.
			this.restartStorages();
			
		}

		updateConnectionStatus(authenticated);

	}

	public void setLastStatusLabel(final String lastStatus) {
		Platform.runLater(new Runnable() {
            @Override public void run() {
				ConnectionManagerViewController.this.labelStatus.setText(lastStatus);
			}
		});
	}

	public abstract void disableMenuAndActions(boolean disable);

	/**
	 * Runs only with a valid port. The current status text is kept so finishedBSDiscovery can put
	 * it back after the search.
	 */
	@FXML
	public void discoverBSPressed() {

		final UUBaseFinder baseFinder = new UUBaseFinder();
		boolean portValid = validatePort();

		if(portValid){

			final int port = Integer.parseInt(inputPort.getText());
			final String connectionStatus = this.labelConnectionStatus.getText();

			labelConnectionStatus.setText("Searching");
			setLastStatusLabel("Searching for base stations in local network");

			disableUI(true);

			// findBaseStations blocks, so it runs off the FX thread; the result goes back to the
			// FX thread through Platform.runLater.
			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {

					baseFinder.findBaseStations(port, FIND_WAIT_TIME);

					// Let fx do its stuff on the main thread

                    Platform.runLater(new Runnable() {
						@Override
						public void run() {
							finishedBSDiscovery(baseFinder, connectionStatus);
						}
					});						

				}
			});

			t.start();

		}

	}
	
	public void disableUI(boolean disable) {
		rootPane.setDisable(disable);
	}

	/**
	 * Does nothing unless connected. It also stops inactive-device tracking if that is on.
	 */
	public void disconnect() {
		if(this.messageController.isConnected().get()){
			this.messageController.disconnect();

			if(this.devicesController.isInactiveDevicesMonitoringEnabled()) {
				this.devicesController.stopTrackingInactiveDevices();
			}

			this.updateConnectionStatus(false);
			this.disableMenuAndActions(true);

			setLastStatusLabel("Disconnected from Base Station");

		}
	}

	/**
	 * The port text was checked by validateHostAndPort in connectionButtonPressed before this is
	 * called.
	 */
	public void connect(){

		// Do not block the UI thread
		Platform.runLater(new Runnable() {
			@Override
			public void run() {

				final String host = inputHost.getText();
				final int port = Integer.parseInt(inputPort.getText());

				labelConnectionStatus.setText("Connecting");
				setLastStatusLabel("Connecting to " + host);
				connectionButton.setDisable(true);
				disableUI(true);

				// The connect call runs on its own thread. The pane stays disabled until an
				// observer callback re-enables it.
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {

						messageController.connect(host, port, getNewPSConnectionManager(host, port));

					}
				});
				t.start();
			}
		});
	}
	
	// Button listeners
	
	@FXML
	public void connectionButtonPressed() {
		if(this.messageController.isConnected().get()) {
			disconnect();
		}
		else {
			boolean hostAndPortValid = validateHostAndPort();
			if(hostAndPortValid) {
				connect();
			}
		}
	}
	
	/**
	 * Accepts any positive integer: "0", "-5" and "abc" are rejected, and there is no upper bound.
	 */
	private boolean validatePort() {

		boolean portValid = true;

		try{
			int port = Integer.parseInt(inputPort.getText());
			portValid = port > 0;
		}catch(Exception e) {
			portValid = false;
		}

		setTextFieldHasError(this.inputPort, !portValid);

		return portValid;
	}

	/**
	 * Both validators always run, so both fields get their error flag set or cleared.
	 */
	private boolean validateHostAndPort() {

		boolean hostValid = true;

		boolean portValid = validatePort();

		hostValid = this.inputHost.getText().length() > 0;
		setTextFieldHasError(this.inputHost, !hostValid);

		return hostValid && portValid;
	}

	/**
	 * Choices follow the HashMap's key order, and the first is preselected. For "id | address" the
	 * text before the first space is the id used to look up the address.
	 */
	public void finishedBSDiscovery(final UUBaseFinder baseFinder, String prevConnectionStatus) {

		updateConnectionStatus(prevConnectionStatus);

		final HashMap<String, InetAddress> baseIps = baseFinder.getResults();

		int totalBs = baseIps.size();

		if(totalBs > 0) {

			List<String> choices = new ArrayList<>();

			for(String baseId : baseIps.keySet()) {
				choices.add(baseId+BASE_ID_IP_SEPARATOR+baseIps.get(baseId).getHostAddress());
			}

			ChoiceDialog<String> dialog = new ChoiceDialog<>(choices.get(0), choices);

			Button okButton   = (Button) dialog.getDialogPane().lookupButton(ButtonType.OK);
			okButton.setText("Connect");

			dialog.setTitle("Choose a Base Station");
			String pl = totalBs != 1 ? "s" : "";
			dialog.setHeaderText("Found "+totalBs+" Base Station"+pl+". Please select the one you would like to connect to");

			setLastStatusLabel("Finished searching for base stations.Found "+totalBs);

			// Traditional way to get the response value.
			Optional<String> result = dialog.showAndWait();
			if (result.isPresent()){
				String strResult = result.get();
				String baseId = strResult.substring(0, strResult.indexOf(BASE_ID_IP_SEPARATOR.charAt(0)));

				// getCanonicalHostName may do a reverse lookup, so the field can hold a host name
				// rather than the numeric address.
				this.inputHost.setText(baseIps.get(baseId).getCanonicalHostName());

				// Goes through connectionButtonPressed, so host and port are validated again; if
				// already connected, this disconnects instead.
				connectionButtonPressed();

			}

		}else {
			displayErrorMessage("No Base Station Found", "No Base Station found in your local network");

			setLastStatusLabel("Finished searching for base stations. No Base Station Found.");

		}

		// connect's queued runnable runs after this, so a connect that has started still disables
		// the pane again.
		disableUI(false);

	}

}
