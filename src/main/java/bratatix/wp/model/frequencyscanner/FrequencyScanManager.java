/*
 * Holds the latest frequency scan result parsed from a JSON object: per-warfcn RSSI samples,
 * progress counts and an error string. Every parse starts from clear(), so nothing from the
 * previous message survives. Each part is parsed in its own try block, so a malformed sample list
 * still lets the counts and the error be read. All access is synchronized on the instance, and
 * getSamples returns a copy, so callers can iterate while a new parse runs.
 */
package bratatix.wp.model.frequencyscanner;

import java.util.Date;
import java.util.LinkedHashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import bratatix.wp.model.messages.JSONMessageDelegate;
import bratatix.wp.util.ApplicationLogger;

public class FrequencyScanManager implements JSONMessageDelegate {

	/**
	 * Keyed by warfcn in insertion order; a repeated warfcn replaces the earlier sample but keeps
	 * its original position.
	 */
	private LinkedHashMap<Short, FrequencyScanSample> samples;

	private static final String KEY_WARFCN = "warfcn", KEY_RSSI_MIN = "rssiMin", KEY_RSSI_MAX = "rssiMax",
			KEY_RSSI_AVG = "rssiAvg";
	private static final String KEY_TOTAL_SAMPLES = "total", KEY_CURRENT_SAMPLE = "current";
	private static final String KEY_ERROR = "error";

	private Date lastUpdate = null;

	private Integer expectedSamples;
	private Integer receivedSamples;
	private String error;

	public FrequencyScanManager() {
		this.samples = new LinkedHashMap<Short, FrequencyScanSample>();
		this.expectedSamples = null;
		this.receivedSamples = null;
		this.error = null;
	}

	@Override
	@SuppressWarnings({ "unchecked" })
	public synchronized void parseJSON(JSONObject json) {
		clear();

		try {

			JSONObject samples = (JSONObject) json.get("samples");

			Object[] arrFcn = ((JSONArray) samples.get(KEY_WARFCN)).toArray();
			Object[] arrRssiMin = ((JSONArray) samples.get(KEY_RSSI_MIN)).toArray();
			Object[] arrRssiMax = ((JSONArray) samples.get(KEY_RSSI_MAX)).toArray();
			Object[] arrRssiAvg = ((JSONArray) samples.get(KEY_RSSI_AVG)).toArray();

			// The four arrays are parallel, with index i of each describing the same channel. Any
			// length mismatch drops the whole sample set.
			if (arrFcn.length == arrRssiMin.length && arrRssiMax.length == arrRssiAvg.length
					&& arrFcn.length == arrRssiMax.length) {
				for (int i = 0; i < arrFcn.length; i++) {
					// json-simple parses integers as Long, and narrowing to short keeps only the
					// low 16 bits, so 70000 becomes 4464. A failing cast mid-loop leaves the
					// samples added so far in the map.
					FrequencyScanSample sample = new FrequencyScanSample(((Long) arrFcn[i]).shortValue(),
							((Long) arrRssiMin[i]).shortValue(), ((Long) arrRssiMax[i]).shortValue(),
							((Long) arrRssiAvg[i]).shortValue());
					this.samples.put(sample.getWarfcn(), sample);
				}

			} else {
				ApplicationLogger.debug("[Frequency Scan] array sizes don't match" + json.toString());
			}

		} catch (Exception e) {
			e.printStackTrace();
			ApplicationLogger.debug("Invalid Frequency Samples json" + json.toString());
		}

		try {
			// Counts are set only when both keys are present; otherwise they stay null from
			// clear().
			if (json.containsKey(KEY_TOTAL_SAMPLES) && json.containsKey(KEY_CURRENT_SAMPLE)) {
				this.expectedSamples = ((Long) json.get(KEY_TOTAL_SAMPLES)).intValue();
				this.receivedSamples = ((Long) json.get(KEY_CURRENT_SAMPLE)).intValue();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ApplicationLogger.debug("Invalid Current and Total samples" + json.toString());
		}

		try {
			// A non-string error value throws ClassCastException, which the catch turns into a
			// null error.
			if (json.containsKey(KEY_ERROR)) {
				this.error = (String) json.get(KEY_ERROR);
			} else {
				this.error = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ApplicationLogger.debug("Invalid error string in JSON" + json.toString());
			this.error = null;
		}

		// Stamped even when every part failed, so the time marks the last parse attempt, not the
		// last valid data.
		this.lastUpdate = new Date();
	}

	public synchronized void clear() {
		this.samples.clear();
		this.lastUpdate = new Date();
		this.expectedSamples = null;
		this.receivedSamples = null;
		this.error = null;
	}

	public synchronized LinkedHashMap<Short, FrequencyScanSample> getSamples() {
		return new LinkedHashMap<Short, FrequencyScanSample>(samples);
	}

	public synchronized Date getLastUpdate() {
		return this.lastUpdate;
	}

	public synchronized Integer getExpectedSamples() {
		return this.expectedSamples;
	}

	public synchronized Integer getReceivedSamples() {
		return this.receivedSamples;
	}

	public synchronized String getError() {
		return this.error;
	}

	public synchronized boolean hasError() {
		return this.error != null;
	}
}
