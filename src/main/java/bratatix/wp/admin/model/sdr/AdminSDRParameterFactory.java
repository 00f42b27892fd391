/*
 * Builds the SDR parameter list from the bundled JSON resource sdr_config.json. Each entry of the
 * top-level "parameters" array becomes a typed parameter object, chosen by matching its "type"
 * string against the SDR_PARAM_VALUE_TYPE constant of the uint32, uint8, int and double parameter
 * classes. Missing text fields become empty strings, and missing bounds fall back to limits for
 * that type. Entries that fail to parse, lack an id or type, or have an unknown type are left out,
 * and a read or parse failure of the whole file returns an empty list.
 */
package bratatix.wp.admin.model.sdr;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import bratatix.wp.model.sdr.SDRParameter;
import bratatix.wp.model.sdr.SDRParameterFactory;
import bratatix.wp.model.sdr.SDRParameterInt;
import bratatix.wp.model.sdr.SDRParameterUInt32;
import bratatix.wp.model.sdr.SDRParameterUint8;
import bratatix.wp.model.sdr.SDRparameterDouble;

public final class AdminSDRParameterFactory extends SDRParameterFactory {
		
		@Override
		public ArrayList<SDRParameter>	loadSDRParameters(){
			SDRParameter parameter;
			
			ArrayList<SDRParameter> parameters = new ArrayList<SDRParameter>();
				
			InputStream in = AdminSDRParameterFactory.class.getResourceAsStream("/main/resources/sdr_config.json");
			JSONParser jsonParser = new JSONParser();

			try {

			    JSONObject root = (JSONObject) jsonParser.parse(new InputStreamReader(in, "UTF-8"));

			    JSONArray parametersArray = (JSONArray) root.get("parameters");
			    
			    //Iterate over parameter array
			    for(Object object : parametersArray) {

			    	try {
			    		// The reset keeps the previous entry's object from being added again when
			    		// this entry builds nothing.
			    		parameter = null;

			    		JSONObject jObject = (JSONObject) object;
				        Long id = (Long) jObject.get("id");
				        String paramType = (String) (jObject.get("type"));
				        String name =  (String) jObject.get("name");
				        name = name!=null?name:"";
				        String category =  (String) jObject.get("category");
				        category = category!=null?category:"";
				        String description =  (String) jObject.get("description");
				        description = description!=null?description:"";

				        // json-simple yields Long for numbers written without a fraction or
				        // exponent, so these casts throw on a value such as 5 and the whole entry
				        // is dropped; numbers must be written like 5.0.
				        Double min = (Double) jObject.get("min");
				        Double max = (Double) jObject.get("max");
				        Double defaultValue = (Double) jObject.get("default");
				        Double step = (Double) jObject.get("step");
				        
				        // A missing step becomes 0.
				        step = step!=null?step.doubleValue():0;
				        
						// Without both an id and a type, parameter stays null and the entry is
						// skipped with no message.
						if((id!=null) && (paramType!=null)) {
							switch (paramType) {
							case SDRParameterUInt32.SDR_PARAM_VALUE_TYPE: {
								min = min!=null?min.doubleValue():SDRParameterUInt32.UINT32_MIN_VAL;
								max = max!=null?max.doubleValue():SDRParameterUInt32.UINT32_MAX_VAL;
								// A missing default falls back to min, which may itself be the
								// type's limit: with neither set, the default becomes
								// UINT32_MIN_VAL.
								defaultValue = defaultValue!=null?defaultValue:min;
								
								// The default is passed twice, then max before min, then step;
								// longValue drops any fraction, so 3.7 becomes 3.
								parameter = new SDRParameterUInt32(id.intValue(), name, description, category, defaultValue.longValue(), defaultValue.longValue(), max.longValue(), min.longValue(), step.longValue());
							}
							break;

							case SDRParameterUint8.SDR_PARAM_VALUE_TYPE: {
								min = min!=null?min.doubleValue():SDRParameterUint8.UINT8_MIN_VAL;
								max = max!=null?max.doubleValue():SDRParameterUint8.UINT8_MAX_VAL;
								defaultValue = defaultValue!=null?defaultValue:min;
								
								// intValue truncates in the same way.
								parameter = new SDRParameterUint8(id.intValue(), name, description, category, defaultValue.intValue(), defaultValue.intValue(), max.intValue(), min.intValue(), step.intValue());
							}
							break;
							
							case SDRParameterInt.SDR_PARAM_VALUE_TYPE: {
								// A missing min or max falls back to the full 32-bit int range.
								min = min!=null?min.doubleValue():Integer.MIN_VALUE;
								max = max!=null?max.doubleValue():Integer.MAX_VALUE;
								defaultValue = defaultValue!=null?defaultValue:min;
		
								parameter = new SDRParameterInt(id.intValue(), name, description, category, defaultValue.intValue(), defaultValue.intValue(), max.intValue(), min.intValue(), step.intValue());
						}
						break;
							
							case SDRparameterDouble.SDR_PARAM_VALUE_TYPE: {
									min = min!=null?min.doubleValue():Double.MIN_VALUE;
									max = max!=null?max.doubleValue():Double.MAX_VALUE;
									defaultValue = defaultValue!=null?defaultValue:min;
									
									parameter = new SDRparameterDouble(id.intValue(), name, description, category, defaultValue.doubleValue(), defaultValue.doubleValue(), max.doubleValue(), min.doubleValue(), step.doubleValue());
							}
							break;
							
							// An unknown type leaves parameter null, so nothing is added.
							default:{
								
							}
							break;
						}

					}

					if(parameter!=null) {
						parameters.add(parameter);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					System.err.println("Error parsing sdr parameter");
				}
			}	
		}
		catch (IOException | ParseException e) {
			e.printStackTrace();
		}
			
		return parameters;
	}
}
