/*
 * Parses a multicast notification body into two integer-keyed maps, one of byte-array lists and
 * one of status-byte lists, both filled by PSCommandResponseReadMulticastGroups. It also keeps a
 * type that tells a full update from a partial one.
 */
package bratatix.wp.model.messages;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.List;

import bratatix.wp.model.messages.pscommands.responses.PSCommandResponseReadMulticastGroups;

public class PSMulticastNotification extends PSMessage {
	
	public static final byte NOTIFICATION_TYPE_FULL_UPDATE = 0x00;
	public static final byte NOTIFICATION_TYPE_PARTIAL_UPDATE = 0x01;
	
	private byte notificationType;
	
	private HashMap<Integer, List<byte[]>> multicastGroups;
	private HashMap<Integer, List<Byte>> devicesStatus;

	public PSMulticastNotification(int messageId, byte[] messageData) {
		super(messageId, 0, messageData, PSMESSAGE_TYPE_MULTICAST_NOTIFICATION);
		
		int groupsCount;
		
		try {
			// The maps are created before parsing so that the shared loader can fill them in
			// place.
			multicastGroups = new HashMap<Integer, List<byte[]>>();
			devicesStatus = new HashMap<Integer, List<Byte>>();
			
			ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
			// Layout: header size, payload size, protocol version, group count, notification type,
			// then the group records; the two sizes are read only to step past them.
			buffer.getInt(); // header size
			buffer.getInt(); // payload size
			this.protocolVersion = buffer.getInt();
			
			groupsCount = 0x000000ff & buffer.getShort();
			this.notificationType = buffer.get();
			
			PSCommandResponseReadMulticastGroups.loadMulticastGroupsFromData(buffer, groupsCount, 
					multicastGroups, devicesStatus);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalArgumentException();
		}
	}
	

	@Override
	protected byte[] getMessageDataBytes() throws MessageFormatException {
		return data;
	}

	public HashMap<Integer, List<byte[]>> getMulticastGroups() {
		return multicastGroups;
	}

	public HashMap<Integer, List<Byte>> getDevicesStatusInMulticastGroups() {
		return devicesStatus;
	}
	
	public byte getNotificationType(){
		return notificationType;
	}
}
