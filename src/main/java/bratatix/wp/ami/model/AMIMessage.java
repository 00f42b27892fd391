/*
 * Holds what all AMI messages share: a byte payload that the base constructors begin with a
 * two-byte header (application id, then message id), a direction, a timeout and an optional
 * uplink. A message is built in one of three ways. From received bytes, the bytes are copied whole
 * into the payload. From a message id, a fresh header is written. From a JSON object, the "type"
 * and "dir" strings become the id and direction through AmiMsgs and getDirectionForKey. Subclasses
 * append their fields after the header and implement doAmiCompare, which amiCompare reaches only
 * for two messages of the same runtime class. The compareIfNotNull helpers let those comparisons
 * build one Boolean and a text report field by field.
 */
package bratatix.wp.ami.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;

import bratatix.utils.DatatypeConverter;
import bratatix.utils.JsonUtils;
import bratatix.wp.model.messages.PSUplink;

public abstract class AMIMessage {

	/**
	 * The lower-case constant names match the "in" and "out" strings that getDirectionForKey
	 * accepts; the byte-array constructor without a direction uses in.
	 */
	public enum Direction {
		in, out
	}

	/**
	 * The header is the application id byte followed by the message id byte, so subclass fields
	 * start at offset 2.
	 */
	public static final int HEADER_SIZE = 2;
	/**
	 * Thirty seconds; the JSON constructor replaces it when a "timeout" value is present, and the
	 * other constructors keep it.
	 */
	public static final int DEFAULT_TIMEOUT_MILLIS = 30000;
	/**
	 * Written as the first header byte by the message-id constructor; the byte-array constructors
	 * keep whatever first byte they are given instead.
	 */
	public static final byte APP_ID = (byte) 0x14;
	
	public static final byte AmiMeterKeys = 0x00;
	public static final byte AmiMeterWrappedKeys = 0x01;
	public static final byte AmiGet = 0x02;
	public static final byte AmiSet = 0x03;
	public static final byte AmiAction = 0x04;
	public static final byte AmiGlobalGet = 0x05;
	public static final byte AmiGlobalSet = 0x06;
	public static final byte AmiGlobalAction = 0x07;
	public static final byte AmiRawDlms = 0x10;
	public static final byte AmiRawHdlc = 0x11;
	public static final byte AmiGetMeterDetails = 0x20;
	public static final byte AmiGetXanLog = 0x21;
	public static final byte AmiGetFanParameters = 0x30;
	public static final byte AmiSetFanParameters = 0x31;
	public static final byte AmiGetHanParameters = 0x32;
	public static final byte AmiSetHanParameters = 0x33;
	public static final byte AmiMeterFirmwareUpdate = 0x40;
	public static final byte AmiSetMeterTime = 0x41;
	/**
	 * Codes of 0x80 and above need the cast because byte is signed: (byte)0x80 is -128 and
	 * (byte)0x8a is -118, so compare message ids with these constants, not with int literals such
	 * as 0x8a.
	 */
	public static final byte AmiLoadProfile = (byte)0x80;
	public static final byte AmiRawAxdr = (byte)0x81;
	public static final byte AmiPackAxdr = (byte)0x82;
	public static final byte AmiEvent = (byte)0x83;
	public static final byte AmiError = (byte)0x84;
	public static final byte AmiGetPackedResponse = (byte)0x89;
	public static final byte AmiGetResponse = (byte)0x8a;
	public static final byte AmiSetResponse = (byte)0x8b;
	public static final byte AmiActionResponse = (byte)0x8c;
	public static final byte AmiPong = (byte)0x8d;
	public static final byte AmiRawDlmsResponse = (byte)0x90;
	public static final byte AmiRawHdlcResponse = (byte)0x91;
	public static final byte AmiMeterDiscovery = (byte)0xa0;
	public static final byte AmiNotification = (byte)0xa1;
	public static final byte AmiMeterDetails = (byte)0xa2;
	public static final byte AmiXanLog = (byte)0xa3;
	public static final byte AmiFanParameters = (byte)0xa4;
	public static final byte AmiHanParameters = (byte)0xa5;
	public static final byte AmiMeterFirmwareUpdateStatus = (byte)0xb0;
	public static final byte AmiUnknown = (byte)0xff;

	/**
	 * Codes counted down from 0xfe; all of them except AmiAtCommand have a JSON name in AmiMsgs.
	 */
	public static final byte AmiAtCommand = (byte)0xfe;
	public static final byte AmiCustom = (byte)0xfd;
	public static final byte AmiSleep = (byte)0xfc;
	public static final byte AmiPSCommand = (byte) 0xfb;
	public static final byte AmiBSConnect = (byte) 0xfa;
	public static final byte AmiRandomPayload = (byte) 0xf9;

	/**
	 * These two codes and the three status codes below reuse the values 0x00 to 0x02, which are
	 * also message ids, so a raw byte alone doesn't say which list it belongs to.
	 */
	public static final byte AmiXanFan = 0x00;
	public static final byte AmiXanHan = 0x01;

	public static final byte AmiAuthenticated = 0x00;
	public static final byte AmiNotAuthenticated = 0x01;
	public static final byte AmiMeterNotFound = 0x02;

	/**
	 * Nothing in this class assigns it, so it stays null unless a subclass or same-package code
	 * sets it.
	 */
	protected Byte messageSubType = null;

	/**
	 * Field names looked up in a message's JSON object; the values allowed under JSON_KEY_MSG_TYPE
	 * are the JSON_Ami names further down.
	 */
	public static final String JSON_KEY_MESSAGES = "messages";
	public static final String JSON_KEY_AMI_ERR_CODE = "errorCode";
	public static final String JSON_KEY_DIRECTION = "dir";
	public static final String JSON_KEY_DIR_IN = "in";
	public static final String JSON_KEY_DIR_OUT = "out";
	public static final String JSON_KEY_MSG_TYPE = "type";
	public static final String JSON_KEY_NOTIFICATION_TYPE = "notification";
	public static final String JSON_KEY_ASSOC_STATUS = "associationStatus";

	public static final String JSON_KEY_TIMEOUT = "timeout";
	public static final String JSON_KEY_METER_UNIQUE_ID = "meterUniqueId";
	public static final String JSON_KEY_METER_ID = "meterId";
	public static final String JSON_KEY_METER_TYPE = "meterType";
	public static final String JSON_KEY_GUK = "guk";
	public static final String JSON_KEY_AK = "ak";
	public static final String JSON_KEY_DEVICE_NAME = "deviceName";
	public static final String JSON_KEY_DISTRICT_ID = "districtId";
	public static final String JSON_KEY_CUSTOMER_ID = "customerId";
	public static final String JSON_KEY_METER_TYPE_CODE = "meterTypeCode";
	public static final String JSON_KEY_FW_INFO = "firmwareVersion";
	
	public static final String JSON_KEY_METER_DETAILS_X = "x";
	public static final String JSON_KEY_METER_DETAILS_Y = "y";
	public static final String JSON_KEY_METER_DETAILS_FAN_TYPE = "fanType";
	public static final String JSON_KEY_METER_DETAILS_HAN_TYPE = "hanType";
	
	public static final String JSON_KEY_FAN_PARAM_OPT = "opt";
	public static final String JSON_KEY_FAN_PARAM_POLL_PRD = "pollPeriodSec";
	public static final String JSON_KEY_FAN_PARAM_CONNECT_PRD = "connectPeriodSec";
	public static final String JSON_KEY_FAN_PARAM_SET_TIME_PRD = "setTimePeriod";
	public static final String JSON_KEY_FAN_PARAM_TIME_TOL = "timeTolerance";
	public static final String JSON_KEY_FAN_PARAM_INIT_DELAY = "initialDelay";

	public static final String JSON_KEY_HAN_QOS = "qos";
	public static final String JSON_KEY_HAN_REQUEST = "request";

	public static final String JSON_KEY_TO = "to";
	public static final String JSON_KEY_FROM = "from";
	public static final String JSON_KEY_TO_BYTES = "toBytes";
	public static final String JSON_KEY_FROM_BYTES = "fromBytes";
	public static final String JSON_KEY_BLOCKED_FRAMES = "blockedFrames";
	public static final String JSON_KEY_HDLC_ERRORS = "hdlcErrors";
	public static final String JSON_KEY_XAN_TYPE = "xanType";
	public static final String JSON_KEY_XAN_ID = "xanId";
	public static final String JSON_KEY_REQ_ID = "requestId";
	public static final String JSON_KEY_CLASS_ID = "classId";
	public static final String JSON_KEY_OBIS_CODE = "obisCode";
	public static final String JSON_KEY_ATTR_ID = "attributeId";
	public static final String JSON_KEY_SELECT_TYPE = "selectType";
	public static final String JSON_KEY_REQ_BLOCK = "reqBlock";
	public static final String JSON_KEY_STATUS = "status";
	public static final String JSON_KEY_AXDR = "axdr";
	public static final String JSON_KEY_REG = "reg";
	public static final String JSON_KEY_START = "start";
	public static final String JSON_KEY_END = "end";
	public static final String JSON_KEY_HDLC_PDU = "hdlcPdu";
	public static final String JSON_KEY_RECORD_NUMBER = "recordNumber";
	public static final String JSON_KEY_AMI_TIME = "time";
	public static final String JSON_KEY_VALUE = "value";
	public static final String JSON_KEY_VALUES = "values";
	public static final String JSON_KEY_AT_COMMAND = "atCommand";
	public static final String JSON_KEY_AMI_PAYLOAD = "amiPayload";
	public static final String JSON_KEY_CUSTOM_MESSAGE_ID = "messageId";
	public static final String JSON_KEY_SLEEP = "sleep";
	public static final String JSON_KEY_SIZE = "size";
	public static final String JSON_KEY_MILLIS = "millis";

	/**
	 * The accepted values of the "type" field; AmiMsgs maps each JSON_Ami name here and in the
	 * block below to its byte code, and the lookup is exact and case-sensitive.
	 */
	public static final String JSON_AmiMeterKeys = "meterKeys";
	public static final String JSON_AmiMeterWrappedKeys = "wrappedKeys";
	public static final String JSON_AmiGet = "get";
	public static final String JSON_AmiSet = "set";
	public static final String JSON_AmiAction = "action";
	public static final String JSON_AmiGlobalGet = "globalGet";
	public static final String JSON_AmiGlobalSet = "globalSet";
	public static final String JSON_AmiGlobalAction = "globalAction";
	public static final String JSON_AmiRawDlms = "rawDlms";
	public static final String JSON_AmiRawHdlc = "rawHdlc";
	public static final String JSON_AmiGetMeterDetails = "getMeterDetails";
	public static final String JSON_AmiGetXanLog = "getXanLog";
	public static final String JSON_AmiGetFanParameters = "getFanParameters";
	public static final String JSON_AmiSetFanParameters = "setFanParameters";
	public static final String JSON_AmiGetHanParameters = "getHanParameters";
	public static final String JSON_AmiSetHanParameters = "setHanParameters";
	public static final String JSON_AmiMeterFirmwareUpdate = "meterFirmwareUpdate";
	public static final String JSON_AmiSetMeterTime = "setMeterTime";
	public static final String JSON_AmiLoadProfile = "loadProfile";
	public static final String JSON_AmiRawAxdr = "rawAxdr";
	public static final String JSON_AmiPackAxdr = "packAxdr";
	public static final String JSON_AmiEvent = "event";
	public static final String JSON_AmiGetPackedResponse = "getPackedResponse";
	public static final String JSON_AmiGetResponse = "getResponse";
	public static final String JSON_AmiSetResponse = "setResponse";
	public static final String JSON_AmiActionResponse = "actionResponse";
	public static final String JSON_AmiPong = "pong";
	public static final String JSON_AmiRawDlmsResponse = "rawDlmsResponse";
	public static final String JSON_AmiRawHdlcResponse = "rawHdlcResponse";
	public static final String JSON_AmiMeterDiscovery = "meterDiscovery";
	public static final String JSON_AmiNotification = "notification";
	public static final String JSON_AmiMeterDetails = "meterDetails";
	public static final String JSON_AmiXanLog = "xanLog";
	public static final String JSON_AmiFanParameters = "fanParameters";
	public static final String JSON_AmiHanParameters = "hanParameters";
	public static final String JSON_AmiMeterFirmwareUpdateStatus = "meterFirmwareUpdateStatus";
	
	public static final String JSON_AmiUnknown = "unknown";
	public static final String JSON_AmiError = "amiError";
	public static final String JSON_AmiCustom = "custom";
	public static final String JSON_AmiSleep = "sleep";
	public static final String JSON_AmiPSCommand = "psCommand";
	public static final String JSON_AmiBSConnect = "bsConnect";
	public static final String JSON_AmiRandomPayload = "randomPayload";
	public static final String JSON_KEY_COMMAND = "cmd";
	
	
	/**
	 * APP_ID for messages built from an id or from JSON; for messages built from bytes, the first
	 * source byte.
	 */
	private byte applicationId;
	private byte messageId;
	/**
	 * Holds the whole wire form, header included, so subclasses either append after the two header
	 * bytes or reset it to replace everything.
	 */
	protected ByteArrayOutputStream payload;
	protected Direction direction;
	
	/**
	 * Milliseconds, taken as-is from a JSON long with no range check, so a zero or negative value
	 * passes through.
	 */
	private long timeout;

	/**
	 * Null unless the PSUplink constructor or setUplink stores one.
	 */
	private PSUplink uplink;
	
	/**
	 * Delegates to the byte-array constructor with the uplink's application data, so the direction
	 * is in and data that is too short fails before the uplink is stored.
	 */
	public AMIMessage(PSUplink ul) {
		this(ul.getApplicationData());
		uplink = ul;
	}

	/**
	 * Reads only the two header bytes; subclasses parse their own fields from the same array after
	 * this returns. A null array fails on src.length with NullPointerException.
	 */
	public AMIMessage(byte[] src, Direction dir) {
		// Checked before src[1] is read, so an array of 0 or 1 bytes gets IllegalArgumentException
		// instead of ArrayIndexOutOfBoundsException.
		if (src.length < HEADER_SIZE) {
			throw new IllegalArgumentException("Data is too small");
		}

		this.direction = dir;
		applicationId = src[0];
		messageId = src[1];
		payload = new ByteArrayOutputStream();
		timeout = DEFAULT_TIMEOUT_MILLIS;

		// The whole array, header included, is copied, so getPayload returns bytes equal to src;
		// the IOException declared by OutputStream.write(byte[]) is rethrown as
		// IllegalArgumentException.
		try {
			payload.write(src);
		} catch (IOException e) {
			e.printStackTrace();
			throw new IllegalArgumentException("Error writing data");
		}
	}

	public AMIMessage(byte[] src) {
		this(src, Direction.in);
	}
	
	/**
	 * Starts the payload with APP_ID and msgId, two bytes, for callers that append their own
	 * fields afterwards.
	 */
	public AMIMessage(byte msgId, Direction dir) {
		uplink = null;
		timeout = DEFAULT_TIMEOUT_MILLIS;
		direction = dir;
		applicationId = APP_ID;
		messageId = msgId;
		payload = new ByteArrayOutputStream();

		// ByteArrayOutputStream.write(int) keeps the low eight bits and declares no IOException,
		// so no try block is needed here.
		payload.write(applicationId);
		payload.write(messageId);
	}
	
	/**
	 * Both lookups run before any field is set: an unknown or absent "type" throws
	 * InvalidParameterException, and an absent "dir" hands null to getDirectionForKey.
	 */
	@SuppressWarnings("unchecked")
	public AMIMessage(JSONObject jsonObj) {
		this(getMessageIdForKey((String)jsonObj.get(JSON_KEY_MSG_TYPE)),
				getDirectionForKey((String)jsonObj.get(JSON_KEY_DIRECTION)));
		// When the helper returns a value, it replaces the default; null keeps 30000 ms.
		Long longTimeout = JsonUtils.getLongIfExists(jsonObj, JSON_KEY_TIMEOUT);
		if (longTimeout != null) {
			timeout = longTimeout;
		}
	}
	
	/**
	 * Needs an exact, case-sensitive "in" or "out"; any other string throws
	 * InvalidParameterException, and a null key throws NullPointerException from compareTo.
	 */
	public static final Direction getDirectionForKey(String key) {
		if (key.compareTo(JSON_KEY_DIR_IN) == 0)
			return Direction.in;
		else if (key.compareTo(JSON_KEY_DIR_OUT) == 0)
			return Direction.out;
		else
			throw new InvalidParameterException("Invalid direction");
	}
	
	/**
	 * An unknown name, such as "Get" in the wrong case, or a null name throws with that name in
	 * the message; no default id is returned.
	 */
	public static final byte getMessageIdForKey(String key) {
		Byte value = AmiMsgs.get(key);
		if (value == null)
			throw new InvalidParameterException("Invalid Message ID: " + key);
		return value;
	}
	
	/**
	 * Called only with an argument of exactly this object's class, so implementations cast other
	 * without a check.
	 */
	protected abstract AmiComparisonResult doAmiCompare(AMIMessage other);

	/**
	 * Uses getClass equality rather than instanceof, so a subclass instance never matches its
	 * parent; mismatched types return unequal instead of throwing.
	 */
	public AmiComparisonResult amiCompare(AMIMessage other) {
		if (this.getClass().equals(other.getClass())) {
			return doAmiCompare(other);
		}
		else {
			return new AmiComparisonResult(false, "Message types don't match");
		}
	}
	
	/**
	 * Java picks this overload for byte[] arguments because it is more specific than Object. If
	 * either array is null, the check is skipped and result comes back unchanged, so null means
	 * "don't care". On a mismatch, the report is appended only when both msg and error are
	 * non-null. The return value is result AND the match, so once false it stays false; a null
	 * result throws NullPointerException on unboxing when both arrays are present.
	 */
	public static Boolean compareIfNotNull(byte[] obj, byte[] other, Boolean result, StringBuilder msg, String error) {
		if (obj != null && other != null) {
			// Arrays.compare returns 0 only for equal length and contents; {1,2} against {1,3}
			// gives a negative value, so b is false.
			Boolean b = Arrays.compare(obj, other) == 0;
			if (!b && msg != null && error != null) {
				msg.append(error);
				msg.append("Expected ");
				msg.append(DatatypeConverter.printHexBinary(obj));
				msg.append(" but received ");
				msg.append(DatatypeConverter.printHexBinary(other));
				msg.append("\n");
			}
			result = result && b;
		}
		return result;
	}
	
	/**
	 * Same accumulation for other values, using equals, so the types must match as well as the
	 * values: Integer 5 and Long 5 are unequal.
	 */
	public static Boolean compareIfNotNull(Object obj, Object other, Boolean result, StringBuilder msg, String error) {
		if (obj != null && other != null) {
			Boolean b = obj.equals(other);
			if (!b && msg != null && error != null) {
				msg.append(error);
				msg.append("Expected ");
				msg.append(obj.toString());
				msg.append(" but received ");
				msg.append(other.toString());
				msg.append("\n");
			}
			result = result && b;
		}
		return result;
	}

	public byte getApplicationId() {
		return applicationId;
	}

	public byte getMessageId() {
		return messageId;
	}
	
	/**
	 * ByteArrayOutputStream.toByteArray returns a fresh copy, header included, so edits to the
	 * returned array don't reach the message.
	 */
	public byte[] getPayload() {
		return payload.toByteArray();
	}
	
	public Direction getDirection() {
		return direction;
	}

	public long getTimeout() {
		return timeout;
	}
	
	public PSUplink getUplink() {
		return this.uplink;
	}
	
	public void setUplink(PSUplink ul) {
		uplink = ul;
	}
	
	public Byte getMessageSubType() {
		return messageSubType;
	}

	/**
	 * Private and written only in the static block below, so it is fixed once the class has
	 * initialized.
	 */
	private static final Map<String, Byte> AmiMsgs = new HashMap<String, Byte>();
	static {
		AmiMsgs.put(AMIMessage.JSON_AmiMeterKeys, AMIMessage.AmiMeterKeys);
		AmiMsgs.put(AMIMessage.JSON_AmiMeterWrappedKeys, AMIMessage.AmiMeterWrappedKeys);
		AmiMsgs.put(AMIMessage.JSON_AmiGet, AMIMessage.AmiGet);
		AmiMsgs.put(AMIMessage.JSON_AmiSet, AMIMessage.AmiSet);
		AmiMsgs.put(AMIMessage.JSON_AmiAction, AMIMessage.AmiAction);
		AmiMsgs.put(AMIMessage.JSON_AmiGlobalGet, AMIMessage.AmiGlobalGet);
		AmiMsgs.put(AMIMessage.JSON_AmiGlobalSet, AMIMessage.AmiGlobalSet);
		AmiMsgs.put(AMIMessage.JSON_AmiGlobalAction, AMIMessage.AmiGlobalAction);
		AmiMsgs.put(AMIMessage.JSON_AmiRawDlms, AMIMessage.AmiRawDlms);
		AmiMsgs.put(AMIMessage.JSON_AmiRawHdlc, AMIMessage.AmiRawHdlc);
		AmiMsgs.put(AMIMessage.JSON_AmiGetMeterDetails, AMIMessage.AmiGetMeterDetails);
		AmiMsgs.put(AMIMessage.JSON_AmiGetXanLog, AMIMessage.AmiGetXanLog);
		AmiMsgs.put(AMIMessage.JSON_AmiGetFanParameters, AMIMessage.AmiGetFanParameters);
		AmiMsgs.put(AMIMessage.JSON_AmiSetFanParameters, AMIMessage.AmiSetFanParameters);
		AmiMsgs.put(AMIMessage.JSON_AmiGetHanParameters, AMIMessage.AmiGetHanParameters);
		AmiMsgs.put(AMIMessage.JSON_AmiSetHanParameters, AMIMessage.AmiSetHanParameters);
		AmiMsgs.put(AMIMessage.JSON_AmiMeterFirmwareUpdate, AMIMessage.AmiMeterFirmwareUpdate);
		AmiMsgs.put(AMIMessage.JSON_AmiSetMeterTime, AMIMessage.AmiSetMeterTime);
		AmiMsgs.put(AMIMessage.JSON_AmiLoadProfile, AMIMessage.AmiLoadProfile);
		AmiMsgs.put(AMIMessage.JSON_AmiRawAxdr, AMIMessage.AmiRawAxdr);
		AmiMsgs.put(AMIMessage.JSON_AmiPackAxdr, AMIMessage.AmiPackAxdr);
		AmiMsgs.put(AMIMessage.JSON_AmiEvent, AMIMessage.AmiEvent);
		AmiMsgs.put(AMIMessage.JSON_AmiGetPackedResponse, AMIMessage.AmiGetPackedResponse);
		AmiMsgs.put(AMIMessage.JSON_AmiGetResponse, AMIMessage.AmiGetResponse);
		AmiMsgs.put(AMIMessage.JSON_AmiSetResponse, AMIMessage.AmiSetResponse);
		AmiMsgs.put(AMIMessage.JSON_AmiActionResponse, AMIMessage.AmiActionResponse);
		AmiMsgs.put(AMIMessage.JSON_AmiPong, AMIMessage.AmiPong);
		AmiMsgs.put(AMIMessage.JSON_AmiRawDlmsResponse, AMIMessage.AmiRawDlmsResponse);
		AmiMsgs.put(AMIMessage.JSON_AmiRawHdlcResponse, AMIMessage.AmiRawHdlcResponse);
		AmiMsgs.put(AMIMessage.JSON_AmiMeterDiscovery, AMIMessage.AmiMeterDiscovery);
		AmiMsgs.put(AMIMessage.JSON_AmiNotification, AMIMessage.AmiNotification);
		AmiMsgs.put(AMIMessage.JSON_AmiMeterDetails, AMIMessage.AmiMeterDetails);
		AmiMsgs.put(AMIMessage.JSON_AmiXanLog, AMIMessage.AmiXanLog);
		AmiMsgs.put(AMIMessage.JSON_AmiFanParameters, AMIMessage.AmiFanParameters);
		AmiMsgs.put(AMIMessage.JSON_AmiHanParameters, AMIMessage.AmiHanParameters);
		AmiMsgs.put(AMIMessage.JSON_AmiMeterFirmwareUpdateStatus, AMIMessage.AmiMeterFirmwareUpdateStatus);
		AmiMsgs.put(AMIMessage.JSON_AmiUnknown, AMIMessage.AmiUnknown);
		
		AmiMsgs.put(AMIMessage.JSON_AmiError, AMIMessage.AmiError);
		AmiMsgs.put(AMIMessage.JSON_AmiCustom, AMIMessage.AmiCustom);
		AmiMsgs.put(AMIMessage.JSON_AmiSleep, AMIMessage.AmiSleep);
		AmiMsgs.put(AMIMessage.JSON_AmiPSCommand, AMIMessage.AmiPSCommand);
		AmiMsgs.put(AMIMessage.JSON_AmiBSConnect, AMIMessage.AmiBSConnect);
		AmiMsgs.put(AMIMessage.JSON_AmiRandomPayload, AMIMessage.AmiRandomPayload);
	}

}
