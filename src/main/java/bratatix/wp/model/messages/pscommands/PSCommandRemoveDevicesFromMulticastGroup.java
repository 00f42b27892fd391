/*
 * Removal variant of the multicast-group command: the parent serializes the group-to-devices map
 * and checks id lengths, while this class supplies only the type code and display name.
 */
package bratatix.wp.model.messages.pscommands;

import java.util.List;
import java.util.Map;

public class PSCommandRemoveDevicesFromMulticastGroup extends PSCommandManageDevicesToMulticastGroup  {
	
	public PSCommandRemoveDevicesFromMulticastGroup(Map<Integer,List<byte[]>> multicastGroups, PSCommandDelegate delegate){
		super(COMMAND_TYPE_REMOVE_DEVICES_MULTICAST_GROUPS, multicastGroups, delegate);
	}

	@Override
	public String getTypeString() {
		return "Remove Devices from Multicast Group";
	}
}
