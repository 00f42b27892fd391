/*
 * Immutable record of one scanned channel: its warfcn and the minimum, maximum and average RSSI,
 * each stored as a short.
 */
package bratatix.wp.model.frequencyscanner;

public class FrequencyScanSample {

	private short warfcn, rssiMin, rssiMax, rssiAvg;

	public FrequencyScanSample(short warfcn, short rssiMin, short rssiMax, short rssiAvg) {
		this.warfcn = warfcn;
		this.rssiMin = rssiMin;
		this.rssiMax = rssiMax;
		this.rssiAvg = rssiAvg;
	}

	public short getWarfcn() {
		return this.warfcn;
	}

	public short getRssiMin() {
		return this.rssiMin;
	}

	public short getRssiMax() {
		return this.rssiMax;
	}

	public short getRssiAvg() {
		return this.rssiAvg;
	}

}
