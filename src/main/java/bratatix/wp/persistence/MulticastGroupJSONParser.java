package bratatix.wp.persistence;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import bratatix.utils.DatatypeConverter;
import bratatix.wp.model.devices.MulticastGroup;
import bratatix.wp.model.devices.UUEndDevice;
import bratatix.wp.psconnection.PSConstants;

/**
 * Parse/Export Multicast Group from/to JSON.
 *
 */
public class MulticastGroupJSONParser {

	private static final String KEY_GROUPS = "groups";
	private static final String KEY_GROUP_ID = "id";
	private static final String KEY_GROUP_DEVICES = "devices";

	/**
	 * Method to parse from JSON.
	 * 
	 * @param in - InputStreamReader with the parameters in JSON
	 * 
	 * @return Map with the devices UUEIDs attached to the corresponding groups
	 * 
	 * @throws IllegalArgumentException - if fails to parse device groups from JSON
	 */
	public static final Map<Integer, List<byte[]>> parseJSON(InputStreamReader in) throws IllegalArgumentException {

		// The map is keyed by group id, so a repeated id in the file replaces the earlier group's
		// device list.
		Map<Integer, List<byte[]>> groups = new HashMap<>();
		JSONParser jsonParser = new JSONParser();
		try {
			JSONObject root = (JSONObject) jsonParser.parse(in);
			JSONArray groupsArray = (JSONArray) root.get(KEY_GROUPS);
			for (Object object : groupsArray) {
				JSONObject jObject = (JSONObject) object;
				Integer groupId = ((Long) jObject.get(KEY_GROUP_ID)).intValue();
				List<byte[]> uueids = new LinkedList<>();
				// The list is put in the map before it is filled. Any later error discards the
				// whole map, so callers never see a partial group.
				groups.put(groupId, uueids);				
				JSONArray devices = (JSONArray) jObject.get(KEY_GROUP_DEVICES);
				for(Object device : devices) {
					// A device whose decoded id has the wrong length rejects the entire input, not
					// just that group.
					byte[] uueid = DatatypeConverter.parseHexBinary((String) device);
					//UUEIDs must be 16 bytes long
					if(uueid.length != PSConstants.BYTES_FOR_UUID) {
						throw new IllegalArgumentException("Invalid uueid");
					}else {
						uueids.add(uueid);
					}
				}
			}
			return groups;
		} catch (Exception e) {e.printStackTrace();
			throw new IllegalArgumentException();
		}
	}


	/**
	 * Method to export list with multiple multicast groups to the JSON structure.
	 * 
	 * @param multicastGroups - Multicast groups to parse to JSON
	 * 
	 * @return JSONObject
	 */
	@SuppressWarnings("unchecked")
	public static final JSONObject multicastGroupsToJson(Collection<MulticastGroup> multicastGroups){
		JSONObject root = new JSONObject();
		JSONArray groupsArray = new JSONArray();
		for(MulticastGroup multicastGroup : multicastGroups){
			groupsArray.add(multicastGroupToJson(multicastGroup));
		}
		root.put(KEY_GROUPS, groupsArray);
		return root;
	}

	/**
	 * Method to export multicast group to the JSON structure.
	 * 
	 * @param multicastGroup - Multicast group to parse to JSON
	 * 
	 * @return JSONObject
	 */
	@SuppressWarnings("unchecked")
	public static final JSONObject multicastGroupToJson(MulticastGroup multicastGroup){
		JSONObject groupObj = new JSONObject();
		groupObj.put(KEY_GROUP_ID, multicastGroup.getGroupId());
		JSONArray devicesArray = new JSONArray();
		// Device order follows the iteration order of the map returned by getDevices().
		for(UUEndDevice device : multicastGroup.getDevices().keySet()) {
			devicesArray.add(DatatypeConverter.printHexBinary(device.getUuid()));
		}
		groupObj.put(KEY_GROUP_DEVICES, devicesArray);
		return groupObj;
	}

	/**
	 * Method to export multicast groups configuration to file.
	 * 
	 * @param multicastGroups - list with Multicast Groups
	 * @param path - Destination filepath
	 * @throws IOException - if fails to access the file
	 */
	public static final void multicastGroupsToFile(Collection<MulticastGroup> multicastGroups, String path) throws IOException {
		// The JSON is built in full before the file is opened, so a failure there leaves an
		// existing file untouched.
		JSONObject groups = multicastGroupsToJson(multicastGroups);
		try (FileWriter file = new FileWriter(path)) {
			//Write JSON file
			file.write(groups.toJSONString());
		}
	}

}
