/*
 * Builds the FPGA register list from the bundled JSON resource fpga_register_config.json. Each
 * entry of the top-level "parameters" array becomes an FPGARegister keyed by its "index". Each
 * object in that entry's "fields" array becomes an FPGARegisterField with a bit range (msb, lsb),
 * a hex default, a description and a write flag. Bad entries are reported and skipped so the rest
 * still load, and a read or parse failure of the whole file returns an empty list.
 */
package bratatix.wp.admin.model.fpga;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import bratatix.wp.model.fpga.FPGARegister;
import bratatix.wp.model.fpga.FPGARegisterFactory;
import bratatix.wp.model.fpga.FPGARegisterField;
import bratatix.wp.util.ApplicationLogger;

public final class AdminFPGARegisterFactory extends FPGARegisterFactory {
		
		@Override
		public ArrayList<FPGARegister>	loadRegisters(){
			ApplicationLogger.debug("Load FPGA Registers");
			FPGARegister register;
			FPGARegisterField field;
			
			ArrayList<FPGARegister> registers = new ArrayList<FPGARegister>();
				
			InputStream in = AdminFPGARegisterFactory.class.getResourceAsStream("/main/resources/fpga_register_config.json");
			JSONParser jsonParser = new JSONParser();

			try {

			    JSONObject root = (JSONObject) jsonParser.parse(new InputStreamReader(in, "UTF-8"));

			    JSONArray registersArray = (JSONArray) root.get("parameters");
			    ApplicationLogger.debug("Total FPGA Registers: " + registersArray.size());
			    //Iterate over register array
			    for(Object object : registersArray) {

			    	// If the cast, the index or the fields lookup fails (for example a missing
			    	// "index" or "fields"), the whole register is dropped and only a message is
			    	// printed.
			    	try {
				        	JSONObject jObject = (JSONObject) object;
				        	Long idx = (Long) (jObject).get("index");
				        	register = new FPGARegister(idx.intValue());
				        
				        	JSONArray fields = (JSONArray) jObject.get("fields");
						   	 
						   	for(Object objField : fields) {
						   		// A failing field, such as one with a missing msb or lsb, is
						   		// dropped, but its register is still kept with its remaining
						   		// fields.
						   		try {
							   		JSONObject jObjectField = (JSONObject) objField;
							   		
							   		String name =  (String) jObjectField.get("name");
							   		
							   		name = name!=null?name:"";
							   		
							   		Long msb = (Long) jObjectField.get("msb");
							   		Long lsb = (Long) jObjectField.get("lsb");
	
							   		String defaultValueStr = (String) jObjectField.get("default");
							   		
							   		// A missing default means all bits are zero.
							   		defaultValueStr = defaultValueStr!=null?defaultValueStr:"00000000";
							   		
							   		String description =  (String) jObjectField.get("description");
							   		description = description!=null?description:"";
	
							   		// A missing "write" key makes the field read-only.
							   		boolean writable = jObjectField.get("write")!=null? ((Boolean)jObjectField.get("write")).booleanValue() : false;
							   		
							   		// Left-pad with zeros or truncate to 8 hex digits
							   		if(defaultValueStr.length()<8) {
							   			// Example: "1F" is padded with six zeros to "0000001F"
							   			// (31), while the nine-digit "123456789" is cut to
							   			// "12345678".
							   			defaultValueStr = new String(new char[8-defaultValueStr.length()]).replace("\0", "0") + defaultValueStr; 
							   		}
							   		else {
							   			defaultValueStr = defaultValueStr.substring(0, 8);
							   		}
	
							   		// parseUnsignedInt accepts values up to FFFFFFFF, which are
							   		// stored in the int as negative numbers (FFFFFFFF becomes -1);
							   		// text that is not hex throws, and the field is dropped.
							   		int defaultValue = Integer.parseUnsignedInt(defaultValueStr, 16);
							   		
							   		// The parsed default is passed for both value arguments, and
							   		// msb and lsb are narrowed to short.
							   		field = new FPGARegisterField(register, name, msb.shortValue(), lsb.shortValue(), defaultValue, defaultValue, description, writable);
							   		register.addField(field);
						   		}
						   		catch (Exception e) {
						   			System.err.println("Error parsing field");
						   			e.printStackTrace();
								}
						   	}						   
						   registers.add(register);       
			    	}
			    	catch (Exception e) {
			    		System.err.println("Error parsing register");
					}
			    }	
			}
			catch (IOException | ParseException e) {
				e.printStackTrace();
			}
			
			return registers;
	    }
}
