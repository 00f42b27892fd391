/*
 * Models a meter-discovery message whose 14-byte body follows the shared header: one
 * association-status byte, a 2-byte unique id, an 8-byte meter id and a 3-byte meter type. It can
 * be parsed from a raw frame, built from field values (which also serializes the body into
 * payload), or loaded from a JSON object. Comparison checks the association status first and
 * compares the three byte arrays only when the statuses match, so a status mismatch produces one
 * explanatory message instead of per-field ones.
 */
package bratatix.wp.ami.model;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.simple.JSONObject;

import bratatix.utils.JsonUtils;

public class AmiMeterDiscovery extends AMIMessage {

	public static final int METER_UNIQUE_ID_SIZE = 2;
	public static final int METER_ID_SIZE = 8;
	public static final int METER_TYPE_SIZE = 3;
	/**
	 * Sum of the fields read after the header: 1 + 2 + 8 + 3 = 14.
	 */
	public static final int METER_DISCOVERY_SIZE = 14;

	private byte amiAssocStatus;
	private byte[] meterUniqueId;
	private byte[] meterId;
	private byte[] meterType;

	public AmiMeterDiscovery(byte[] bytes) {
		super(bytes);
		// Runs after super(bytes), so the header is handled first; a frame of HEADER_SIZE + 13
		// bytes is rejected here instead of underflowing in the reads below.
		if (bytes.length < HEADER_SIZE + METER_DISCOVERY_SIZE) {
			throw new IllegalArgumentException("Data is too small for AmiMeterDiscovery");
		}

		meterUniqueId = new byte[METER_UNIQUE_ID_SIZE];
		meterId = new byte[METER_ID_SIZE];
		meterType = new byte[METER_TYPE_SIZE];
		ByteBuffer buf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		// Reads start right after the header and must follow the wire order: status, unique id,
		// meter id, type.
		buf.position(HEADER_SIZE);
		amiAssocStatus = buf.get();
		buf.get(meterUniqueId, 0, METER_UNIQUE_ID_SIZE);
		buf.get(meterId, 0, METER_ID_SIZE);
		buf.get(meterType, 0, METER_TYPE_SIZE);
	}

	public AmiMeterDiscovery(Direction dir, byte amiAssocStatus, byte[] meterUniqueId, byte[] meterId, byte[] meterType) {
		super(AMIMessage.AmiMeterDiscovery, dir);
		this.amiAssocStatus = amiAssocStatus;
		this.meterUniqueId = meterUniqueId;
		this.meterId = meterId;
		this.meterType = meterType;
		try {
			// The buffer holds exactly 14 bytes: arrays whose combined length with the status byte
			// exceeds that throw BufferOverflowException, which the IOException handler does not
			// catch, and shorter arrays leave trailing zero bytes.
			ByteBuffer buffer = ByteBuffer.allocate(METER_DISCOVERY_SIZE).order(ByteOrder.LITTLE_ENDIAN);
			buffer.put(this.amiAssocStatus);
			buffer.put(this.meterUniqueId);
			buffer.put(this.meterId);
			buffer.put(this.meterType);
			payload.write(buffer.array());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public AmiMeterDiscovery(JSONObject json) {
		super(json);
		// json-simple parses integral numbers as Long; byteValue keeps only the low 8 bits, so 257
		// becomes 1.
		this.amiAssocStatus = ((Long) json.get(AMIMessage.JSON_KEY_ASSOC_STATUS)).byteValue();
		this.meterUniqueId = JsonUtils.getByteArr(json, AMIMessage.JSON_KEY_METER_UNIQUE_ID);
		this.meterId = JsonUtils.getByteArr(json, AMIMessage.JSON_KEY_METER_ID);
		this.meterType = JsonUtils.getByteArr(json, AMIMessage.JSON_KEY_METER_TYPE);
	}

	@Override
	protected AmiComparisonResult doAmiCompare(AMIMessage other) {
		AmiMeterDiscovery discovery = (AmiMeterDiscovery) other;
		Boolean success = true;
		StringBuilder message = new StringBuilder();

		System.out.println("this.amiAssocStatus: " + this.amiAssocStatus + " discovery.getAmiAssocStatus() "
				+ discovery.getAmiAssocStatus());

		// The running success flag is passed into each compareIfNotNull call and replaced by its
		// result, and the message builder collects the mismatch texts.
		if (this.amiAssocStatus == discovery.getAmiAssocStatus()) {
			success = compareIfNotNull(meterUniqueId, discovery.getMeterUniqueId(), success, message,
					"meterUniqueId didn't match\n");
			success = compareIfNotNull(meterId, discovery.getMeterId(), success, message, "meterId didn't match\n");
			success = compareIfNotNull(meterType, discovery.getMeterType(), success, message,
					"meterType didn't match\n");
		} else {
			success = false;
			message.append("Expected Discovery with AssocStatus ").append(this.amiAssocStatus)
					.append(" but received ").append(discovery.getAmiAssocStatus());
		}

		return new AmiComparisonResult(success, message.toString());
	}

	public byte getAmiAssocStatus() {
		return amiAssocStatus;
	}

	public byte[] getMeterUniqueId() {
		return meterUniqueId;
	}

	public byte[] getMeterId() {
		return meterId;
	}

	public byte[] getMeterType() {
		return meterType;
	}

}
