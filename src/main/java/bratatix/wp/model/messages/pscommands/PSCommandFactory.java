/*
 * Builds a PSCommand from a JSON object. The value under "command" selects a class from a static
 * map, and that class is instantiated reflectively through a constructor taking a JSONObject.
 * Unknown types and any reflective or construction failure print the JSON and return null.
 */
package bratatix.wp.model.messages.pscommands;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;

public class PSCommandFactory {

    private static Map<String, Class<?>> psCommandClasses = new HashMap<String, Class<?>>();

    public static final String JSON_KEY_CMD_TYPE = "command";
    public static final String JSON_KEY_CMD_SET_CHANNEL = "setChannel";


    static{
        // Each registered class needs a public constructor taking JSONObject; otherwise
        // getConstructor fails and null is returned.
        psCommandClasses.put(JSON_KEY_CMD_SET_CHANNEL, PSCommandSetBaseChannel.class);
    }


    public static PSCommand createCommand(JSONObject json){

        PSCommand cmd = null;
        try {
            // A missing "command" key looks up null, which HashMap accepts and finds nothing for.
            Class<?> cls = psCommandClasses.get(json.get(JSON_KEY_CMD_TYPE));
            if(cls!=null){
                Constructor<?> cons = cls.getConstructor(JSONObject.class);
                cmd =  (PSCommand) cons.newInstance(json);
            } else {
                System.out.println("Not recognized:");
                System.out.println(json.toJSONString());
            }
        } catch (Exception e) {
            System.out.println(json.toJSONString());
            e.printStackTrace();
        }

        return cmd;
    }



}
