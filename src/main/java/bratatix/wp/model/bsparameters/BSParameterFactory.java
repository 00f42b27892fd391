/*
 * Builds the list of BSParameter definitions from the bundled JSON resource, reading the array
 * stored under the given key of its root object. Each entry becomes a parameter with no current
 * value, and missing fields fall back to defaults. An entry that fails to convert is reported on
 * standard error and skipped, while the remaining entries still load.
 */
package bratatix.wp.model.bsparameters;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class BSParameterFactory {
	public static final String KEY_BS_PARAMETERS = "parameters"; 

	public ArrayList<BSParameter> loadBSParameters(String parametersKey) {
		ArrayList<BSParameter> parameters = new ArrayList<BSParameter>();
		InputStream in = BSParameterFactory.class.getResourceAsStream("/main/resources/bsparameters_config.json");
		JSONParser jsonParser = new JSONParser();
		try {

			// A read or JSON syntax error here lands in the outer catch before any entry is added,
			// so the caller gets an empty list.
			JSONObject root = (JSONObject) jsonParser.parse(new InputStreamReader(in, "UTF-8"));
			JSONArray parametersArray = (JSONArray) root.get(parametersKey);
			for (Object object : parametersArray) {
				try {
					JSONObject jObject = (JSONObject) object;
					
					// This parser returns JSON integers as Long, so a field written as a decimal
					// or a string throws ClassCastException and only this entry is dropped.
					Long index = (Long) jObject.get("index");
					index = index != null ? index.longValue() : 0;
					String name = (String) jObject.get("name");
					name = name != null ? name : "";
					String category = (String) jObject.get("category");
					category = category != null ? category : "";
					String uiName = (String) jObject.get("ui_name");
					uiName = uiName != null ? uiName : "";
					String description = (String) jObject.get("description");
					description = description != null ? description : "";
					
					Long min = (Long) jObject.get("min");
					Long max = (Long) jObject.get("max");
					min = min != null ? min.longValue() : 0;
					// Without explicit bounds the range is 0 to 0xFFFFFFFF (4294967295). A missing
					// default takes the minimum, so an entry with neither gets default 0.
					max = max != null ? max.longValue() : 0xFFFFFFFFL;
					
					Long defaultValue = (Long) jObject.get("default");
					defaultValue = defaultValue != null ? defaultValue : min;

					BSParameter parameter = new BSParameter(null, defaultValue, min, max, name, category, uiName, description, index.intValue());
					if (parameter != null) {
						parameters.add(parameter);
					}
					
				} catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("Error parsing sdr parameter");
                }
			}
			
		} catch (IOException | ParseException e) {
			e.printStackTrace();
		}
		return parameters;
	}
}
