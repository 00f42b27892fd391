/*
 * Reuses the multicast-group management base with the set-groups command type, passing a map from
 * integer keys to lists of byte arrays; only the type label is defined here.
 */
package bratatix.wp.model.messages.pscommands;

import java.util.List;
import java.util.Map;

public class PSCommandSetMulticastGroups extends PSCommandManageDevicesToMulticastGroup {

    public PSCommandSetMulticastGroups(Map<Integer, List<byte[]>> multicastGroups, PSCommandDelegate delegate) {
        super(COMMAND_TYPE_SET_MULTICAST_GROUPS, multicastGroups, delegate);
    }

    @Override
    public String getTypeString() {
        return "Set Multicast Groups";
    }
}
