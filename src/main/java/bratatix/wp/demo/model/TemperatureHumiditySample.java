/*
 * Holds one temperature and humidity reading for a device UUID at a timestamp. Its accessors lock
 * the instance, so a value set from one thread is seen by a getter on another.
 */
package bratatix.wp.demo.model;

import java.util.Date;

public class TemperatureHumiditySample extends SampleFromUplink {

	private float temperature;
	private int humidity;

	public TemperatureHumiditySample(String uuid, Date timestamp, float temperature, int humidity) {
		super(timestamp, uuid);
		this.temperature = temperature;
		this.humidity = humidity;
	}

	public synchronized float getTemperature() {
		return temperature;
	}

	public synchronized void setTemperature(float temperature) {
		this.temperature = temperature;
	}

	public synchronized int getHumidity() {
		return humidity;
	}

	public synchronized void setHumidity(int humidity) {
		this.humidity = humidity;
	}

	@Override
	public String toString() {
		return "Temperature Sample [temperature: " + temperature + ", humidity: " + humidity + "]";
	}

}
