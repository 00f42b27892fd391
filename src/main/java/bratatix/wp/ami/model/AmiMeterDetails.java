/*
 * Models the meter details record: fixed-width byte fields for the device name (16), district id
 * (8) and customer id (8), signed 32-bit x and y, a 6-byte meter type code, and one byte each for
 * the fan and HAN types, all little-endian. Any bytes left after that form the firmware info
 * string. The byte-array constructor decodes these in order. The JSON constructor fills the same
 * fields from JSON keys. doAmiCompare compares every field, including the firmware string.
 */
package bratatix.wp.ami.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.simple.JSONObject;

import bratatix.utils.JsonUtils;

public class AmiMeterDetails extends AMIMessage {

	public static final int DEVICE_NAME_SIZE = 16;
	public static final int DISTRICT_ID_SIZE = 8;
	public static final int CUSTOMER_ID_SIZE = 8;
	public static final int METER_TYPE_CODE_SIZE = 6;
	/**
	 * 16 + 8 + 8 + 4 + 4 + 6 + 1 + 1 = 48 bytes before the firmware info.
	 */
	public static final int MIN_DETAILS_SIZE = DEVICE_NAME_SIZE + DISTRICT_ID_SIZE + CUSTOMER_ID_SIZE
			+ Integer.BYTES + Integer.BYTES + METER_TYPE_CODE_SIZE + Byte.BYTES + Byte.BYTES;

	private byte deviceName[];
	private byte districtId[];
	private byte customerId[];
	private Integer x;
	private Integer y;
	private byte meterTypeCode[];
	private Byte fanType;
	private Byte hanType;

	/**
	 * Takes whatever bytes follow hanType, so its length varies per message.
	 */
	String firmwareInfo;

	public AmiMeterDetails(byte bytes[]) {
		super(bytes);

		if (bytes.length < (HEADER_SIZE + MIN_DETAILS_SIZE)) {
			throw new IllegalArgumentException("Data is too small for AmiMeterDetails");
		}

		// Sized up front because the bulk gets below fill these arrays in place.
		this.deviceName = new byte[DEVICE_NAME_SIZE];
		this.districtId = new byte[DISTRICT_ID_SIZE];
		this.customerId = new byte[CUSTOMER_ID_SIZE];
		this.meterTypeCode = new byte[METER_TYPE_CODE_SIZE];

		ByteBuffer buf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		buf.position(HEADER_SIZE);

		buf.get(deviceName, 0, DEVICE_NAME_SIZE);
		buf.get(districtId, 0, DISTRICT_ID_SIZE);
		buf.get(customerId, 0, CUSTOMER_ID_SIZE);
		// x and y are kept signed, with no unsigned masking.
		x = buf.getInt();
		y = buf.getInt();
		buf.get(meterTypeCode, 0, METER_TYPE_CODE_SIZE);
		fanType = buf.get();
		hanType = buf.get();

		// For example, a header plus 53 body bytes leaves 5 firmware bytes, and exactly the
		// minimum gives an empty string. new String uses the platform default charset, so
		// non-ASCII bytes can decode differently between JVMs.
		byte[] fwInfoChars = new byte[bytes.length - buf.position()];
		buf.get(fwInfoChars);
		firmwareInfo = new String(fwInfoChars);
	}

	@SuppressWarnings("unchecked")
	public AmiMeterDetails(JSONObject obj) {
		super(obj);

		this.deviceName = JsonUtils.getByteArr(obj, AMIMessage.JSON_KEY_DEVICE_NAME);
		this.districtId = JsonUtils.getByteArr(obj, AMIMessage.JSON_KEY_DISTRICT_ID);
		this.customerId = JsonUtils.getByteArr(obj, AMIMessage.JSON_KEY_CUSTOMER_ID);
		this.meterTypeCode = JsonUtils.getByteArr(obj, AMIMessage.JSON_KEY_METER_TYPE_CODE);
		this.x = JsonUtils.getIntIfExists(obj, AMIMessage.JSON_KEY_METER_DETAILS_X);
		this.y = JsonUtils.getIntIfExists(obj, AMIMessage.JSON_KEY_METER_DETAILS_Y);
		this.fanType = JsonUtils.getByteIfExists(obj, AMIMessage.JSON_KEY_METER_DETAILS_FAN_TYPE);
		this.hanType = JsonUtils.getByteIfExists(obj, AMIMessage.JSON_KEY_METER_DETAILS_HAN_TYPE);
		// A firmware value that is not a String throws ClassCastException here.
		this.firmwareInfo = (String) JsonUtils.getIfExists(obj, AMIMessage.JSON_KEY_FW_INFO);
	}

	@Override
	protected AmiComparisonResult doAmiCompare(AMIMessage actual) {
		// actual must be an AmiMeterDetails, or the cast throws ClassCastException.
		AmiMeterDetails details = (AmiMeterDetails) actual;
		Boolean success = true;
		StringBuilder message = new StringBuilder();
		success = compareIfNotNull(deviceName, details.getDeviceName(), success, message,
				"deviceName didn't match\n");
		success = compareIfNotNull(districtId, details.getDistrictId(), success, message,
				"districtId didn't match\n");
		success = compareIfNotNull(customerId, details.getCustomerId(), success, message,
				"customerId didn't match\n");
		success = compareIfNotNull(x, details.getX(), success, message, "x didn't match\n");
		success = compareIfNotNull(y, details.getY(), success, message, "y didn't match\n");
		success = compareIfNotNull(meterTypeCode, details.getMeterTypeCode(), success, message,
				"meterTypeCode didn't match\n");
		success = compareIfNotNull(fanType, details.getFanType(), success, message, "fanType didn't match\n");
		success = compareIfNotNull(hanType, details.getHanType(), success, message, "hanType didn't match\n");
		success = compareIfNotNull(firmwareInfo, details.getFirmwareInfo(), success, message,
				"firmwareInfo didn't match\n");

		return new AmiComparisonResult(success, message.toString());

	}

	public byte[] getDeviceName() {
		return deviceName;
	}

	public byte[] getDistrictId() {
		return districtId;
	}

	public byte[] getCustomerId() {
		return customerId;
	}

	/**
	 * Unboxes the Integer field, so it throws NullPointerException whenever x is null; the same
	 * holds for y and the byte getters below.
	 */
	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public byte[] getMeterTypeCode() {
		return meterTypeCode;
	}

	/**
	 * Unboxes fanType, so a null field throws NullPointerException here and in doAmiCompare, which
	 * calls this getter.
	 */
	public byte getFanType() {
		return fanType;
	}

	public byte getHanType() {
		return hanType;
	}

	public String getFirmwareInfo() {
		return firmwareInfo;
	}

}
