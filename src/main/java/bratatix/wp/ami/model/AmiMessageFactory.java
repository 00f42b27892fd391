/*
 * Turns raw bytes or JSON into the matching AMIMessage subclass. A static table maps each message
 * id byte to a class, and the class's byte[] or JSONObject constructor is called through
 * reflection. The byte path requires more than HEADER_SIZE bytes and the application id in byte 0,
 * then takes the message id from byte 1. The JSON path resolves the id from the message-type
 * string. Unknown ids and any constructor failure are printed and yield null, so callers must
 * handle a null result.
 */
package bratatix.wp.ami.model;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;

import bratatix.utils.DatatypeConverter;
import bratatix.wp.model.messages.PSUplink;

public class AmiMessageFactory {

	/**
	 * Several ids share one class, such as AmiSet for set, action and their global forms. Lookups
	 * box the byte key, so they match by value.
	 */
	private static Map<Byte, Class<?>> amiMsgsClasses = new HashMap<Byte, Class<?>>();

	// message id -> message class
	static {
		amiMsgsClasses.put(AMIMessage.AmiMeterKeys, AmiMeterKeys.class);
		amiMsgsClasses.put(AMIMessage.AmiMeterWrappedKeys, AmiMeterKeys.class);
		amiMsgsClasses.put(AMIMessage.AmiGet, AmiGet.class);
		amiMsgsClasses.put(AMIMessage.AmiSet, AmiSet.class);
		amiMsgsClasses.put(AMIMessage.AmiAction, AmiSet.class);
		amiMsgsClasses.put(AMIMessage.AmiGlobalGet, AmiGet.class);
		amiMsgsClasses.put(AMIMessage.AmiGlobalSet, AmiSet.class);
		amiMsgsClasses.put(AMIMessage.AmiGlobalAction, AmiSet.class);
		amiMsgsClasses.put(AMIMessage.AmiRawDlms, AmiRawDlms.class);
		amiMsgsClasses.put(AMIMessage.AmiRawHdlc, AmiRawHdlc.class);
		amiMsgsClasses.put(AMIMessage.AmiGetMeterDetails, AmiGetMeterDetails.class);
		amiMsgsClasses.put(AMIMessage.AmiGetXanLog, AmiGetXanLog.class);
		amiMsgsClasses.put(AMIMessage.AmiGetFanParameters, AmiGetFanParameters.class);
		amiMsgsClasses.put(AMIMessage.AmiSetFanParameters, AmiFanParameters.class);
		amiMsgsClasses.put(AMIMessage.AmiGetHanParameters, AmiGetHanParameters.class);
		amiMsgsClasses.put(AMIMessage.AmiSetHanParameters, AmiHanParameters.class);
		amiMsgsClasses.put(AMIMessage.AmiSetMeterTime, AmiSetMeterTime.class);
		amiMsgsClasses.put(AMIMessage.AmiLoadProfile, AmiLoadProfile.class);
		amiMsgsClasses.put(AMIMessage.AmiRawAxdr, AmiRawAxdr.class);

		amiMsgsClasses.put(AMIMessage.AmiPackAxdr, AmiRawAxdr.class);
		amiMsgsClasses.put(AMIMessage.AmiEvent, AmiEvent.class);

		amiMsgsClasses.put(AMIMessage.AmiError, AmiError.class);

		amiMsgsClasses.put(AMIMessage.AmiGetResponse, AmiResponse.class);
		amiMsgsClasses.put(AMIMessage.AmiSetResponse, AmiResponse.class);
		amiMsgsClasses.put(AMIMessage.AmiActionResponse, AmiResponse.class);
		amiMsgsClasses.put(AMIMessage.AmiRawDlmsResponse, AmiResponse.class);
		amiMsgsClasses.put(AMIMessage.AmiRawHdlcResponse, AmiRawHdlc.class);

		amiMsgsClasses.put(AMIMessage.AmiMeterDiscovery, AmiMeterDiscovery.class);
		amiMsgsClasses.put(AMIMessage.AmiNotification, AmiNotification.class);
		amiMsgsClasses.put(AMIMessage.AmiMeterDetails, AmiMeterDetails.class);
		amiMsgsClasses.put(AMIMessage.AmiXanLog, AmiXanLog.class);
		amiMsgsClasses.put(AMIMessage.AmiFanParameters, AmiFanParameters.class);
		amiMsgsClasses.put(AMIMessage.AmiHanParameters, AmiHanParameters.class);

		amiMsgsClasses.put(AMIMessage.AmiAtCommand, AmiATCommand.class);
		amiMsgsClasses.put(AMIMessage.AmiCustom, AmiCustom.class);
		amiMsgsClasses.put(AMIMessage.AmiSleep, AmiSleep.class);

		amiMsgsClasses.put(AMIMessage.AmiPSCommand, AmiPSCommand.class);

		amiMsgsClasses.put(AMIMessage.AmiBSConnect, AmiBSConnect.class);
		amiMsgsClasses.put(AMIMessage.AmiRandomPayload, AmiRandomPayload.class);
	}

	/**
	 * The uplink is attached only when parsing its application data succeeded; otherwise null is
	 * returned unchanged.
	 */
	public static AMIMessage createAmiMessage(PSUplink uplink) {
		AMIMessage amiMsg = createAmiMessage(uplink.getApplicationData());
		if (amiMsg != null) {
			amiMsg.setUplink(uplink);
		}
		return amiMsg;
	}

	public static AMIMessage createAmiMessage(byte[] data) {

		AMIMessage amiMsg = null;

		// Strictly greater, so a message of exactly HEADER_SIZE bytes, with no body, returns null.
		if (data.length > AMIMessage.HEADER_SIZE) {
			byte applicationId = data[0];
			if (applicationId == AMIMessage.APP_ID) {
				byte messageId = data[1];
				try {
					Class<?> cls = amiMsgsClasses.get(messageId);
					if (cls != null) {
						// getConstructor needs a public constructor with exactly this parameter
						// type. A registered class without one throws NoSuchMethodException, which
						// is caught below and gives null.
						Constructor<?> cons = cls.getConstructor(byte[].class);
						// Exceptions thrown inside the constructor, such as a too-short body,
						// arrive wrapped in InvocationTargetException and are caught below.
						amiMsg = (AMIMessage) cons.newInstance(new Object[] { data });
					} else {
						System.out.println("Not recognized:");
						System.out.println(DatatypeConverter.printHexBinary(data));
					}
				} catch (Exception e) {
					System.out.println(DatatypeConverter.printHexBinary(data));
					e.printStackTrace();
				}
			}
		}
		return amiMsg;
	}

	public static AMIMessage createAmiMessage(JSONObject json) {

		AMIMessage amiMsg = null;
		try {
			// A type value that is not a String throws ClassCastException, which is caught and
			// gives null.
			byte messageId = AMIMessage.getMessageIdForKey((String) json.get(AMIMessage.JSON_KEY_MSG_TYPE));
			Class<?> cls = amiMsgsClasses.get(messageId);
			if (cls != null) {
				Constructor<?> cons = cls.getConstructor(JSONObject.class);
				amiMsg = (AMIMessage) cons.newInstance(new Object[] { json });
			} else {
				System.out.println("Not recognized:");
				System.out.println(json.toJSONString());
			}
		} catch (Exception e) {
			System.out.println(json.toJSONString());
			e.printStackTrace();
		}
		return amiMsg;
	}
}
