/*
 * Parses a JSON text into a flat list of UUTestMode objects. The root's "test_modes" array holds
 * category objects, each with a "category" string and a "tests" array whose entries carry
 * "run_mode", "sub_mode" and "name". Each test becomes one UUTestMode tagged with its category.
 */
package bratatix.wp.model.testmode;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 *	TestModeFactory is responsible to parse JSON to Test Modes
 */
public class TestModeFactory {
	
	/**
	 * Method to parse json results
	 * @param jsonTestModes 
	 * @return ArrayList<UUTestMode>
	 */     
	public ArrayList<UUTestMode> loadTestModes(String jsonTestModes){
		ArrayList<UUTestMode> testModes = new ArrayList<UUTestMode>();
		
		JSONParser jsonParser = new JSONParser();
		try {
			//Parse json
			JSONObject root = (JSONObject)jsonParser.parse(jsonTestModes);
			// A wrong structure, such as a missing array or a field of another type, stops parsing
			// here but keeps the modes already added, so a partial list is returned.
			try{
				JSONArray testModesArray = (JSONArray) root.get("test_modes");
				//Get Test Modes
				for (Object categoryObject : testModesArray) {
					JSONObject categoryJObject = (JSONObject)categoryObject;
					String category = (String) categoryJObject.get("category");
					category = (category != null) ? category : "";
					
					JSONArray testsArray = (JSONArray) categoryJObject.get("tests");
					for (Object object : testsArray) {
						JSONObject jObject = (JSONObject)object;
						//get details
						Long run_mode = (Long) jObject.get("run_mode");
						// json-simple returns integers as Long; a missing key gives null, which
						// becomes 0.
						run_mode = (run_mode != null) ? run_mode : 0;
						Long sub_mode = (Long) jObject.get("sub_mode");
						sub_mode = (sub_mode != null) ? sub_mode : 0;
						String name = (String) jObject.get("name");
						name = (name != null) ? name : "";
						//create test_mode instance and add to list
						UUTestMode testMode = new UUTestMode(name, category, run_mode.intValue(), sub_mode.intValue());
						if(testMode != null)
							testModes.add(testMode);
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
				System.err.println("Error parsing Test Mode");
			}
		} catch (ParseException e1) {
			// Text that is not valid JSON leaves the list empty.
			e1.printStackTrace();
		}
		return testModes;
	}
}
