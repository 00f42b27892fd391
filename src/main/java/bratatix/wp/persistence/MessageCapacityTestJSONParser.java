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
import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.model.capacity.MessageCapacityTest;
import bratatix.wp.model.capacity.MessageCapacityTestFactory;
import bratatix.wp.model.devices.UUEndDevice;

/**
 * Parse/Export Capacity Test from/to JSON.
 *
 */
public class MessageCapacityTestJSONParser {

	private static final String KEY_TESTS = "capacity_tests";
	private static final String KEY_CHANNEL = "channel";
	private static final String KEY_END_DEVICE = "device";
	private static final String KEY_INTERVAL = "interval";
	private static final String KEY_DATA_SIZE = "data_size";
	private static final String KEY_TOTAL_MSG = "total_msg";

	private static final String KEY_CHANNEL_DATA_ACK = "data_ack";
	private static final String KEY_CHANNEL_DATA_UNACK = "data_unack";
	private static final String KEY_CHANNEL_CONTROL = "control";

	/**
	 * This map is used in both directions: names to codes when parsing, and codes back to names
	 * when exporting. Codes must stay unique, or export picks whichever entry iterates last.
	 */
	private static final Map<String, Integer> CHANNEL_VALUES = new HashMap<>();

	static {
		CHANNEL_VALUES.put(KEY_CHANNEL_DATA_ACK, 0);
		CHANNEL_VALUES.put(KEY_CHANNEL_DATA_UNACK, 1);
		CHANNEL_VALUES.put(KEY_CHANNEL_CONTROL, 2);
	}

	/**
	 * Method to parse from JSON.
	 * 
	 * @param in - InputStreamReader with the parameters in JSON
	 * @param messageController - Message Controller
	 * @param devicesController - Devices Controller
	 * 
	 * @return list of MessageCapacityTest objects
	 * 
	 * @throws IllegalArgumentException - if fails to parse Capacity Test from JSON
	 */
	public static final List<MessageCapacityTest> parseJSON(InputStreamReader in, MessageController messageController, DevicesController devicesController) throws IllegalArgumentException {
		// Any failure, such as a missing number or a wrong type, rejects the whole input with
		// IllegalArgumentException. No partial list is returned.
		List<MessageCapacityTest> tests = new LinkedList<>();
		JSONParser jsonParser = new JSONParser();
		try {
			JSONObject root = (JSONObject) jsonParser.parse(in);
			JSONArray testsArray = (JSONArray) root.get(KEY_TESTS);
			for (Object object : testsArray) {
				JSONObject jObject = (JSONObject) object;
				// json-simple yields whole numbers as Long. A missing key throws
				// NullPointerException on intValue, which keeps only the low 32 bits.
				Integer dataSize = ((Long) jObject.get(KEY_DATA_SIZE)).intValue();
				Integer interval = ((Long) jObject.get(KEY_INTERVAL)).intValue();
				String device = (String) jObject.get(KEY_END_DEVICE);
				String channelStr = (String) jObject.get(KEY_CHANNEL);
				// An unknown channel name maps to null, and that test is skipped without error.
				Integer channel = CHANNEL_VALUES.get(channelStr);
				Integer totalMsg = ((Long) jObject.get(KEY_TOTAL_MSG)).intValue();
				byte[] uueid = DatatypeConverter.parseHexBinary(device);				
				// The device lookup and registration run before the channel check, so even a
				// skipped test can add its device to the controller.
				UUEndDevice ed = devicesController.getDeviceForId(uueid);
				//Create device in the controller
				if(ed == null){
					ed = devicesController.addDevice(uueid);
				}
				if(ed != null && channel != null) {
					MessageCapacityTest mct = MessageCapacityTestFactory.createTest(interval, dataSize, ed, channel, messageController, devicesController, totalMsg);
					if(mct != null) {
						tests.add(mct);
					}
				}
			}
			return tests;
		} catch (Exception e) {
			throw new IllegalArgumentException("Failed to parse Capacity Test");
		}
	}

	/**
	 * Method to export multiple capacity tests to JSON.
	 * 
	 * @param capacityTests - Multiple capacity tests to parse to JSON
	 * 
	 * @return JSONObject
	 */
	@SuppressWarnings("unchecked")
	public static final JSONObject capacityTestsToJson(Collection<MessageCapacityTest> capacityTests){
		JSONObject root = new JSONObject();
		JSONArray testsArray = new JSONArray();
		for(MessageCapacityTest capacityTest : capacityTests){
			testsArray.add(capacityTestToJson(capacityTest));
		}
		root.put(KEY_TESTS, testsArray);
		return root;
	}

	/**
	 * Method to export a single capacity test to the JSON structure.
	 * 
	 * @param capacityTest - capacity test to parse to JSON
	 * 
	 * @return JSONObject
	 */
	@SuppressWarnings("unchecked")
	public static final JSONObject capacityTestToJson(MessageCapacityTest capacityTest){
		JSONObject testObj = new JSONObject();
		// A code with no entry in CHANNEL_VALUES throws, and that aborts the whole export in
		// capacityTestsToJson.
		Integer channelCode = capacityTest.getChannelCode();
		String channelKey = null;
		for(Map.Entry<String, Integer> entry : CHANNEL_VALUES.entrySet()) {
			if(entry.getValue() == channelCode){
				channelKey = entry.getKey();
			}
		}
		if(channelKey != null) {
			testObj.put(KEY_CHANNEL, channelKey);
			testObj.put(KEY_END_DEVICE, DatatypeConverter.printHexBinary(capacityTest.getEndDevice().getUuid()));
			testObj.put(KEY_INTERVAL, capacityTest.getInterval());
			testObj.put(KEY_DATA_SIZE, capacityTest.getDataSize());
			testObj.put(KEY_TOTAL_MSG, capacityTest.getMessagesToSend());
			return testObj;
		}else {
			throw new IllegalArgumentException("Invalid Channel Key");
		}
	}

	/**
	 * Method to export list with capacity tests to file.
	 * 
	 * @param capacityTests - Capacity test list to export to file.
	 * @param path - Destination filepath
	 * @throws IOException - if fails to access the file
	 */
	public static final void capacityTestsToFile(Collection<MessageCapacityTest> capacityTests, String path) throws IOException {
		// The JSON is built before the file is opened, so an invalid channel throws before an
		// existing file is truncated.
		JSONObject jsonCapacityTest = capacityTestsToJson(capacityTests);
		// FileWriter replaces any existing file, and try-with-resources closes it even if writing
		// fails.
		try (FileWriter file = new FileWriter(path)) {
			//Write JSON file
			file.write(jsonCapacityTest.toJSONString());
		}
	}

}
