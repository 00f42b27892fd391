/*
 * Decodes multicast groups from a reply. After byte 0 comes an unsigned short group count; each
 * group then has an unsigned short id, an unsigned short device count and, per device, a UUID of
 * PSConstants.BYTES_FOR_UUID bytes followed by one status byte. The static loader fills two maps
 * keyed by group id, one holding UUID lists and one holding status lists, so index i in both lists
 * describes the same device. Failed replies leave multicastGroups null while devicesStatus stays
 * an empty map. doCompareResponseData matches devices by UUID in any order within a group, then
 * checks their status bytes.
 */
package bratatix.wp.model.messages.pscommands.responses;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import bratatix.wp.psconnection.PSConstants;

public class PSCommandResponseReadMulticastGroups extends PSCommandResponse {
	// VARIABLE DEFINITION
	// multicast group list
	private HashMap<Integer, List<byte[]>> multicastGroups;
        // devices status of multi-cast groups.
        private HashMap<Integer, List<Byte>> devicesStatus = new HashMap<Integer, List<Byte>>();
        
	// CONSTRUCTOR
	public PSCommandResponseReadMulticastGroups(int messageId, int commandId,
			byte[] commandData) {
		// fill info regarding the command itself
		super(messageId, commandId, commandData, COMMAND_TYPE_READ_MULTICAST_GROUPS);

		// Offset 1 skips byte 0, so the first short read is the group count.
		ByteBuffer bb = ByteBuffer.wrap(commandData, 1, commandData.length - 1).order(ByteOrder.LITTLE_ENDIAN);

		// check command error code
		if (getErrorCode() == COMMAND_RESPONSE_SUCCESS) {

			multicastGroups = new HashMap<Integer, List<byte[]>>();

			// get total number of groups contained in config
			try {
				// Masking with 0xFFFF reads the count unsigned, so bytes FF FF give 65535 rather
				// than -1.
				int totalGroups = bb.getShort() & 0xFFFF;
                                
                                loadMulticastGroupsFromData(bb, totalGroups, multicastGroups, devicesStatus);

			} catch (Exception e) {
				// Any parse error, including one rethrown by the loader, clears the group map; the
				// new exception carries no message or cause.
				multicastGroups = null;
				throw new IllegalArgumentException();
			}
		} else {
			multicastGroups = null;
		}
	}
	
	
    /**
     * Reads totalGroups groups starting at bb's current position, advancing it past them, and puts
     * each group into both maps under the same id. It keeps no state of its own.
     */
    public static final void loadMulticastGroupsFromData(
            ByteBuffer bb,
            int totalGroups,
            HashMap<Integer, List<byte[]>> multicastGroups,
            HashMap<Integer, List<Byte>> devicesStatus) {
        
        try{
            for (int i = 0; i < totalGroups; i++) {
                // e.g. group bytes 07 00 02 00, followed by two UUID-plus-status records, give
                // group 7 with two UUIDs and two statuses.
                int groupId = bb.getShort() & 0xFFFF;
                int totalDevices = bb.getShort() & 0xFFFF;
                ArrayList<byte[]> devList = new ArrayList<byte[]>();
                // devices' status in one multi-cast group should be put into another list.
                ArrayList<Byte> devStatusList = new ArrayList<Byte>();
                
                for (int j = 0; j < totalDevices; j++) {
                    byte[] uuid = new byte[PSConstants.BYTES_FOR_UUID];
                    bb.get(uuid);
                    devList.add(uuid);
                    // the device status
                    devStatusList.add(bb.get());
                }
                // A repeated group id replaces the earlier entry in both maps.
                multicastGroups.put(groupId, devList);
                // groupId is the hashKey of another HashMap to store devices' status
                devicesStatus.put(groupId, devStatusList);
            }
        } catch (Exception e){
            multicastGroups = null;
            devicesStatus = null;
            e.printStackTrace();
            throw new IllegalArgumentException();
        }
    }


	@Override
	public String getTypeString() {
		return "Response to read Multicast Groups";
	}

	@Override
	public String getContentString() {
		if (multicastGroups == null) {
			return "Error";
		}
		String resp = "";
		for (Integer i : multicastGroups.keySet()) {
			// Lists group ids only, each followed by a space, in HashMap iteration order, which is
			// not sorted.
			resp = resp + i + " ";
		}
		return resp;
	}

	public HashMap<Integer, List<byte[]>> getMulticastGroups() {
		return multicastGroups;
	}
        
        public HashMap<Integer, List<Byte>> getDevicesStatusInMulticastGroups() {
		return devicesStatus;
	}

	@Override
	public boolean doCompareResponseData(PSCommandResponse response) {
		if (response instanceof PSCommandResponseReadMulticastGroups) {
			// Stays false unless the loop runs and every group matches, so two responses with no
			// groups compare as not equal.
			boolean cmpMCastGrpResp = false;

			HashMap<Integer, List<byte[]>> group = ((PSCommandResponseReadMulticastGroups) response)
					.getMulticastGroups();
                        
                        HashMap<Integer, List<Byte>> status = ((PSCommandResponseReadMulticastGroups) response)
					.getDevicesStatusInMulticastGroups();

			// Group counts must match first; both group maps must be non-null here.
			if (multicastGroups.size() == group.size()) {
				for (Map.Entry<Integer, List<byte[]>> entry : multicastGroups.entrySet()) {
					boolean cmpGroupEntry = false;
                                        boolean cmpDevStatusEntry = false;
					List<byte[]> checkGroupValue = group.get(entry.getKey());
					// A group id missing from the other response, or a different device count,
					// leaves both flags false and ends the comparison as unequal.
					if (checkGroupValue != null && checkGroupValue.size() == entry.getValue().size()) {
						for (int i = 0; i < entry.getValue().size(); i++) {
							// each device is looked up separately
							boolean cmpEntry = false;
							cmpDevStatusEntry = false;
							// Each device is looked up by UUID content in the other group, so
							// order within a group does not matter; e.g. [A,B] matches [B,A].
							for (int j = 0; ((j < checkGroupValue.size()) && !cmpEntry); j++) {
								if (!Arrays.equals(entry.getValue().get(i), checkGroupValue.get(j))) {
									continue;
								} else {
                                                                        cmpEntry = true;
									// Statuses are compared at the positions where the UUID was
									// found, i here and j in the other response.
									if (devicesStatus.get(entry.getKey()).get(i) ==
                                                                                status.get(entry.getKey()).get(j)) {
                                                                            cmpDevStatusEntry = true;
                                                                        }
                                                                        break;
								}
							}
                                                        // A device counts as matched only when both its UUID
                                                        // and its status match; the first miss stops this
                                                        // group.
                                                        cmpGroupEntry = cmpEntry && cmpDevStatusEntry;
							if (!cmpGroupEntry) {
								break;
							}
						}
					}

					cmpMCastGrpResp = cmpGroupEntry & cmpDevStatusEntry;
					if (!cmpMCastGrpResp) {
						break;
					}
				}
			}

			return cmpMCastGrpResp;
		} else {
			return false;
		}
	}

}
