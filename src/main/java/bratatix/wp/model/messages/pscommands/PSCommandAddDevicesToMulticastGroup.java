/*
 * Add-devices multicast command (type 4). The encoding of the group map, integer keys with lists
 * of device ids, is inherited; this class supplies only the type code and the display name.
 */
package bratatix.wp.model.messages.pscommands;

import java.util.List;
import java.util.Map;

/**
 * Type 4. Add devices to multicast group
 */
public class PSCommandAddDevicesToMulticastGroup extends PSCommandManageDevicesToMulticastGroup {

    public PSCommandAddDevicesToMulticastGroup(Map<Integer, List<byte[]>> multicastGroups, PSCommandDelegate delegate) {
        super(COMMAND_TYPE_ADD_DEVICES_MULTICAST_GROUPS, multicastGroups, delegate);
    }

    @Override
    public String getTypeString() {
        return "Add Devices to Multicast Group";
    }
}
