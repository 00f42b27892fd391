/*
 * The timestamp and uuid are read and written through synchronized accessors, so a reader on
 * another thread sees the latest timestamp set; uuid has no setter here.
 */
package bratatix.wp.demo.model;

import java.util.Date;

/**
 * Sample parsed from the uplink of an end device.
 */
public abstract class SampleFromUplink {

	protected Date timestamp;
	protected String uuid;

	public SampleFromUplink(Date timestamp, String uuid) {
		this.timestamp = timestamp;
		this.uuid = uuid;
	}

	public synchronized Date getTimestamp() {
		return timestamp;
	}

	public synchronized void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public synchronized String getUuid() {
		return uuid;
	}
}
