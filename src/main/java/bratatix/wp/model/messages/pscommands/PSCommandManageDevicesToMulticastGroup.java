/*
 * Serializes a map from group number to lists of 16-byte device ids into one payload, for
 * subclasses that supply only the command type and a display name. Layout is the group count, then
 * for each group its number, its device count and its ids, all little-endian. The map is kept as
 * given, so the getter and content text read the same object the payload was built from.
 */
package bratatix.wp.model.messages.pscommands;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Map;
import bratatix.wp.psconnection.PSConstants;

public abstract class PSCommandManageDevicesToMulticastGroup extends PSCommand {
	
	private Map<Integer,List<byte[]>> multicastGroups;

	public PSCommandManageDevicesToMulticastGroup(short commandType,Map<Integer,List<byte[]>> multicastGroups, PSCommandDelegate delegate){
		super(null, commandType, delegate);
		this.multicastGroups = multicastGroups;
		setUpData();

	}
	
	private void setUpData() {
		int totalGroups = this.multicastGroups.size();
		int totalDevices = this.multicastGroups
				.values()
				.stream()
				.mapToInt(List::size)
				.sum();
		// Example: two groups holding 3 and 1 devices give 2 + 2*4 + 4*16 = 74 bytes.
		int totalBytes = 2 + totalGroups * 4 + totalDevices * 16;
		//Formato da mensagem n_um_de_grupos (2bytes) + (nºgrupo(2bytes) + nºdispositivos (2bytes) + devices_uuids (16bytes))
		ByteBuffer buffer = ByteBuffer
				.allocate(totalBytes)
				.order(ByteOrder.LITTLE_ENDIAN);
		// Group count, group numbers and device counts are cast to short, so values beyond the
		// short range wrap on the wire.
		buffer.putShort((short)this.multicastGroups.size());
		// Groups are written in the map's own iteration order, the same order the content string
		// lists them in.
		for(Integer group: this.multicastGroups.keySet()){
			List<byte[]> devicesIds = this.multicastGroups.get(group);
			buffer.putShort(group.shortValue());
			buffer.putShort((short)devicesIds.size());
			for (byte[] bs : devicesIds) {
				// Each id must match the UUID size the byte count above assumes to be 16; any
				// other length aborts construction with IllegalArgumentException.
				if(bs.length == PSConstants.BYTES_FOR_UUID)
					buffer.put(bs);
				else
					throw new IllegalArgumentException();
			}

		}
		data = buffer.array();
	}

	@Override
	public String getContentString() {
		String content = "Groups: ";
		for(Integer groupId: this.multicastGroups.keySet()){
			content = content + " " + groupId;
		}
		return content;
	}

	public Map<Integer, List<byte[]>> getMulticastGroups() {
		return multicastGroups;
	}
}
