package bratatix.wp.psconnection;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import bratatix.utils.DatatypeConverter;
import bratatix.wp.model.messages.PSMessage;
import bratatix.wp.model.messages.PSMessageDiscovery;
import bratatix.wp.model.messages.PSMessageFactory;
import bratatix.wp.util.ApplicationLogger;
import bratatix.wp.view.MainViewController;

/**
 * Provides a discovery service for base stations.
 * Sends a UDP packet in broadcast mode and collects
 * the replies received in a map of base station ID to address.
 *
 */
public class UUBaseFinder extends PSConnection{
	/**
	 * Sixteen 0xFF bytes, sent as the data mask of every discovery request.
	 */
	private static final byte[] DATA_MASK_FOR_DISCOVERY = new byte[]{(byte) 0xFF, (byte) 0xFF,(byte) 0xFF, (byte) 0xFF, (byte) 0xFF,(byte) 0xFF,(byte) 0xFF,(byte) 0xFF,(byte) 0xFF,(byte) 0xFF,(byte) 0xFF,(byte) 0xFF,(byte) 0xFF,(byte) 0xFF,(byte) 0xFF,(byte) 0xFF};
    /**
     * Keyed by the hex string of the device ID. Null until findBaseStations runs, then replaced by
     * a new map on every call.
     */
    private HashMap<String, InetAddress> baseStationIp = null;

    /**
     * Datagram layout: a 4-byte little-endian length, the message bytes, then a 2-byte CRC. For a
     * 30-byte datagram the message is 24 bytes and the length field must read 24. Throws on a
     * length mismatch, a CRC mismatch or a reply that is not a discovery message. A datagram
     * shorter than 6 bytes makes the array size negative and also throws.
     */
    private boolean processInput(DatagramPacket receivePacket) throws PSConnectionException {
        byte[] data = receivePacket.getData();

		int dataLength = receivePacket.getLength();

        // skip 4 bytes of data length and the 2 CRC bytes,
        // everything else is message data
        byte[] nextMessage = new byte[dataLength - PSConstants.BYTES_FOR_MESSAGE_CRC - PSConstants.BYTES_FOR_MESSAGE_LENGTH];

        // The whole receive buffer is wrapped, but only the first dataLength bytes belong to this
        // datagram.
        ByteBuffer inBuffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        inBuffer.position(0);
        int messageLength = inBuffer.getInt();
        if (messageLength != nextMessage.length) {
            throw new PSConnectionException();
        }
        inBuffer.get(nextMessage, 0, nextMessage.length);
        // The CRC is read from the last two bytes of the datagram, not from the end of the larger
        // buffer.
        inBuffer.position(dataLength - PSConstants.BYTES_FOR_MESSAGE_CRC);
        short messageCrc = inBuffer.getShort();

        short calculatedCRC = crc16(nextMessage);
        if (messageCrc != calculatedCRC) {
            ApplicationLogger.debug("UDP Discovery: invalid CRC");
            // invalid CRC, skip received packet
            throw new PSConnectionException();
        }
        PSMessage message = PSMessageFactory.createMessageFromBytes(nextMessage);
        if (message == null || !(message instanceof PSMessageDiscovery)) {
            throw new PSConnectionException();
        }

        // store the BS ID in the map
        byte[] bsId = ((PSMessageDiscovery) message).getDeviceId();
        // A second reply carrying the same device ID replaces the earlier address.
        baseStationIp.put(DatatypeConverter.printHexBinary(bsId), (receivePacket.getAddress()));

        return inBuffer.capacity() > 0;
	}

	private byte[] buildDiscoveryRequest() {
        PSMessageDiscovery discovery = new PSMessageDiscovery(0, DATA_MASK_FOR_DISCOVERY);

        return buildPkt(discovery.toBytes());
	}


	/**
	 * Sends a Discovery message and waits for replies.
	 * For the replies received, tries to extract valid discovery information
	 * and stores it in the results map.
	 */
	public void findBaseStations(int port, int timeoutMilliseconds){
        // valid results will be added to the baseStationIp map
        baseStationIp = new HashMap<>();

		DatagramSocket socket;
		try {
			// Bound to any free local port. Replies are received only if they come back to this
			// socket's port.
			socket = new DatagramSocket();

            // allow sending broadcast datagrams
			socket.setBroadcast(true);

            byte[] sendData = buildDiscoveryRequest();

            // broadcast on the global broadcast address, ignoring send errors
			try{
                DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, InetAddress.getByName("255.255.255.255"), port);
                socket.send(sendPacket);
			}catch (Exception e) {
			}
			// Each non-loopback interface that is up also gets a directed broadcast. A base
			// station can therefore reply more than once; the map keeps one entry per ID.
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {

				NetworkInterface networkInterface = interfaces.nextElement();
				if (!networkInterface.isLoopback() && networkInterface.isUp()){
					for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
						// skip addresses without a broadcast address
						InetAddress broadcast = interfaceAddress.getBroadcast();
						if (broadcast == null) {
							continue;
						}
						// Use the address
						try {
							DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, broadcast, port);
		                    socket.send(sendPacket);
						}catch (Exception e) {
							// ignore send errors on this interface
						}
					}
				}
			}

			ApplicationLogger.debug(this.getClass().getName() + ">>> Done looping over all network interfaces. Waiting for a reply.");

			//Wait for a response
	        int timeRemaining = timeoutMilliseconds;

	        // The deadline is fixed once, so packets received, valid or not, never extend the
	        // total wait. With 2000 ms and a packet after 500 ms, the next receive waits about
	        // 1500 ms.
	        long endTimeMillis = System.currentTimeMillis() + timeoutMilliseconds;
            // One 1024-byte buffer is reused. Longer datagrams are truncated and then fail the
            // length or CRC check.
            byte[] recvBuf = new byte[1024];
	        while (timeRemaining > 0) {
	            DatagramPacket receivePacket = new DatagramPacket(recvBuf, recvBuf.length);
	            // The loop guard keeps this positive, because a timeout of 0 would make receive
	            // block without limit.
	            socket.setSoTimeout(timeRemaining);
                try{
                    socket.receive(receivePacket);

                    // manages the reception of the datagram and stores it
                    // in the baseStationIp variable
		            boolean validInput = processInput(receivePacket);

		            String message = new String(receivePacket.getData()).trim();
		            ApplicationLogger.debug("Received " + message +"from: " + receivePacket.getAddress());
		            if (validInput) {
		            	ApplicationLogger.debug("FOUND BS with IP address: " + receivePacket.getAddress());
		            }
		            timeRemaining = (int)(endTimeMillis - System.currentTimeMillis());
                }catch(SocketTimeoutException ste){
			        timeRemaining = 0;
				}catch(Exception e){
				    // if we got an invalid packet, it's not an issue - just continue listening until timeout
				    ApplicationLogger.debug("Discovery received Invalid packet");
				    timeRemaining = (int)(endTimeMillis - System.currentTimeMillis());
				}
	        }
            socket.close();
		} catch (IOException ex) {
			Logger.getLogger(MainViewController.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Null before the first findBaseStations call; otherwise the replies from the latest run.
	 */
	public HashMap<String, InetAddress> getResults() {
		return baseStationIp;
	}
}
