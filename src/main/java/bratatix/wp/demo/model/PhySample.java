/*
 * Holds one physical-layer report from a device identified by UUID: packet count, RSSI, battery
 * voltage and temperature. It also keeps the RSSI of the uplink that carried the report and
 * separate uplink and sample timestamps. The received time becomes the base sample timestamp. The
 * four report values are read and written under the instance lock, while the uplink RSSI and the
 * two dates use plain accessors.
 */
package bratatix.wp.demo.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import bratatix.wp.psconnection.PSConstants;

public class PhySample extends SampleFromUplink {

	public static final int RSSI_SAMPLE_LENGTH = 13;

	private int packets;
	private int rssi;
	private int batteryVoltage; // in volts
	private int temperature;
	private Integer uplinkRssi;
	private Date uplinkTime;
	private Date sampleTime;

	public PhySample(String uuid, Date receivedTime, Integer uplinkRssi, int packets, int rssi, int batteryVoltage, int temperature, Date uplinkTime, Date sampleTime) {
		super(receivedTime, uuid);
		this.packets = packets;
		this.rssi = rssi;
		this.batteryVoltage = batteryVoltage;
		this.temperature = temperature;
		this.uplinkRssi = uplinkRssi;
		this.uplinkTime = uplinkTime;
		this.sampleTime = sampleTime;
	}

	public synchronized int getPackets() {
		return packets;
	}

	public synchronized void setPackets(int packets) {
		this.packets = packets;
	}

	public synchronized int getRssi() {
		return rssi;
	}

	public synchronized void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public synchronized int getBatteryVoltage() {
		return batteryVoltage;
	}

	public synchronized void setBatteryVoltage(int battery) {
		this.batteryVoltage = battery;
	}

	public synchronized int getTemperature() {
		return temperature;
	}

	public synchronized void setTemperature(int temperature) {
		this.temperature = temperature;
	}

	public Date getUplinkTime() {
		return uplinkTime;
	}
	
	public String getUplinkTimeStr() {
		// A new formatter is built on each call because SimpleDateFormat keeps mutable state and
		// is not thread-safe. The English locale keeps month and day names independent of the
		// default locale.
		SimpleDateFormat sdf = new SimpleDateFormat(PSConstants.DATE_FORMAT,Locale.ENGLISH);
		return sdf.format(uplinkTime);
	}
	
	public String getSampleTimeStr() {
		SimpleDateFormat sdf = new SimpleDateFormat(PSConstants.DATE_FORMAT,Locale.ENGLISH);
		return sdf.format(sampleTime);
	}

	public Date getSampleTime() {
		return sampleTime;
	}

	@Override
	public String toString() {
		return "Phy Sample [rssi: " + rssi + ", packets: " + packets + ", battery [V]: " + batteryVoltage + ", temperature: " + temperature
				+ ", timestamp " + timestamp + "]";
	}

	public Integer getUplinkRssi() {
		return uplinkRssi;
	}
	
	/**
	 * A missing uplink RSSI is shown as "-", otherwise as its decimal value, so -87 gives "-87".
	 */
	public String getUplinkRssiStr() {
		 if (uplinkRssi == null)
			 return "-";
		 return Integer.toString(uplinkRssi.intValue());
	}

	public void setUplinkRssi(Integer uplinkRssi) {
		this.uplinkRssi = uplinkRssi;
	}

	public void setUplinkTime(Date uplinkTime) {
		this.uplinkTime = uplinkTime;
	}

	public void setSampleTime(Date sampleTime) {
		this.sampleTime = sampleTime;
	}

}
