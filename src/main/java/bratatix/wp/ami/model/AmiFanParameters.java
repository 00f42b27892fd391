/*
 * Carries fan polling parameters as a fixed 15-byte little-endian body after the AMI header: a
 * 32-bit opt, 16-bit poll and connect periods, a 32-bit set-time period, a 16-bit tolerance and an
 * 8-bit initial delay. The byte-array constructor decodes a received message into these fields.
 * The JSON constructor takes the fields from JSON and encodes the same layout into the inherited
 * payload stream. doAmiCompare checks each field through compareIfNotNull, threading one success
 * flag and gathering a line for every mismatch.
 */
package bratatix.wp.ami.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.simple.JSONObject;

import bratatix.utils.JsonUtils;

// Ami Fan Polling Parameters
public class AmiFanParameters extends AMIMessage {

	/**
	 * 4 + 2 + 2 + 4 + 2 + 1 bytes, in the order the constructors read and write them.
	 */
	public static final int AMI_FAN_PARAMS_SIZE = 15;

	private Integer opt;
	private Integer pollPeriodSec;
	private Integer connectPeriodSec;
	private Long setTimePeriod;
	private Integer timeTolerance;
	private Integer initialDelay;

	public AmiFanParameters(byte bytes[]) {
		super(bytes);

		// Guarding the whole fixed body keeps the reads below from underflowing; any bytes past it
		// are ignored.
		if (bytes.length < (HEADER_SIZE + AMI_FAN_PARAMS_SIZE)) {
			throw new IllegalArgumentException("Data is too small for AmiFanParameters");
		}

		ByteBuffer buf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		buf.position(HEADER_SIZE);
		opt = buf.getInt();
		// Masking makes the 16-bit fields unsigned, so raw 0xFFFF becomes 65535 instead of -1; opt
		// alone is kept signed.
		pollPeriodSec = 0xFFFF & buf.getShort();
		connectPeriodSec = 0xFFFF & buf.getShort();
		// The long mask keeps 32-bit values above 2147483647 positive, which is why this field is
		// a Long.
		setTimePeriod = 0xFFFFFFFFL & buf.getInt();
		timeTolerance = 0xFFFF & buf.getShort();
		initialDelay = 0xFF & buf.get();
	}

	@SuppressWarnings("unchecked")
	public AmiFanParameters(JSONObject obj) {
		super(obj);
		opt = JsonUtils.getIntIfExists(obj, AMIMessage.JSON_KEY_FAN_PARAM_OPT);
		pollPeriodSec = JsonUtils.getIntIfExists(obj, AMIMessage.JSON_KEY_FAN_PARAM_POLL_PRD);
		connectPeriodSec = JsonUtils.getIntIfExists(obj, AMIMessage.JSON_KEY_FAN_PARAM_CONNECT_PRD);
		setTimePeriod = JsonUtils.getLongIfExists(obj, AMIMessage.JSON_KEY_FAN_PARAM_SET_TIME_PRD);
		timeTolerance = JsonUtils.getIntIfExists(obj, AMIMessage.JSON_KEY_FAN_PARAM_TIME_TOL);
		initialDelay = JsonUtils.getIntIfExists(obj, AMIMessage.JSON_KEY_FAN_PARAM_INIT_DELAY);
		try {
			ByteBuffer buf = ByteBuffer.allocate(AMI_FAN_PARAMS_SIZE).order(ByteOrder.LITTLE_ENDIAN);
			// A null field makes unboxing throw here. The narrowing calls keep only the low bits,
			// so a poll period of 70000 is written as 4464.
			buf.putInt(opt);
			buf.putShort(pollPeriodSec.shortValue());
			buf.putShort(connectPeriodSec.shortValue());
			buf.putInt(setTimePeriod.intValue());
			buf.putShort(timeTolerance.shortValue());
			buf.put(initialDelay.byteValue());
			payload.write(buf.array());
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalArgumentException("Error writing data");
		}
	}

	public Integer getOpt() {
		return opt;
	}

	public Long getSetTimePeriod() {
		return setTimePeriod;
	}

	public Integer getTimeTolerance() {
		return timeTolerance;
	}

	public Integer getPollPeriodSec() {
		return pollPeriodSec;
	}

	public Integer getConnectPeriodSec() {
		return connectPeriodSec;
	}

	public Integer getInitialDelay() {
		return initialDelay;
	}

	@Override
	protected AmiComparisonResult doAmiCompare(AMIMessage actual) {
		// actual must be an AmiFanParameters, or the cast throws ClassCastException.
		AmiFanParameters params = (AmiFanParameters) actual;
		Boolean success = true;
		StringBuilder message = new StringBuilder();
		success = compareIfNotNull(opt, params.getOpt(), success, message, "opt didn't match\n");
		success = compareIfNotNull(pollPeriodSec, params.getPollPeriodSec(), success, message,
				"pollPeriodSec didn't match\n");
		success = compareIfNotNull(connectPeriodSec, params.getConnectPeriodSec(), success, message,
				"connectPeriodSec didn't match\n");
		success = compareIfNotNull(setTimePeriod, params.getSetTimePeriod(), success, message,
				"setTimePeriod didn't match\n");
		success = compareIfNotNull(timeTolerance, params.getTimeTolerance(), success, message,
				"timeTolerance didn't match\n");
		success = compareIfNotNull(initialDelay, params.getInitialDelay(), success, message,
				"initialDelay didn't match\n");

		return new AmiComparisonResult(success, message.toString());
	}
}
