package bratatix.utils;

import java.util.List;

import org.json.simple.JSONObject;

/**
 * Typed reads of json-simple objects: a missing key (or null) gives null.
 * json-simple parses whole numbers as Long and decimals as Double.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    public static Object getIfExists(JSONObject json, String key) {
        return json.get(key);
    }

    public static Integer getIntIfExists(JSONObject json, String key) {
        Number n = (Number) json.get(key);
        return n == null ? null : n.intValue();
    }

    public static Long getLongIfExists(JSONObject json, String key) {
        Number n = (Number) json.get(key);
        return n == null ? null : n.longValue();
    }

    public static Byte getByteIfExists(JSONObject json, String key) {
        Number n = (Number) json.get(key);
        return n == null ? null : n.byteValue();
    }

    /**
     * A byte array given either as a list of numbers or as a hex string.
     */
    public static byte[] getByteArr(JSONObject json, String key) {
        Object value = json.get(key);
        if (value == null) {
            return null;
        }
        if (value instanceof String) {
            return DatatypeConverter.parseHexBinary(((String) value).replaceAll("[\\s:-]", ""));
        }
        List<?> list = (List<?>) value;
        byte[] arr = new byte[list.size()];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = ((Number) list.get(i)).byteValue();
        }
        return arr;
    }
}
