/*
 * Models a notification message whose body is a single type byte after the header;
 * AmiNotificationOutage names the value 0. The type is held as an unsigned Integer, so parsed and
 * JSON-built messages compare on the same 0–255 scale.
 */
package bratatix.wp.ami.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.simple.JSONObject;

import bratatix.utils.JsonUtils;

public class AmiNotification extends AMIMessage {
	public static final int NOTIFICATION_SIZE = 1;
	public static final byte AmiNotificationOutage = 0;

	private Integer notificationType;

	public AmiNotification(JSONObject json) {
		super(json);
		this.notificationType = JsonUtils.getIntIfExists(json, AMIMessage.JSON_KEY_NOTIFICATION_TYPE);
		// Only the low 8 bits are written, so a JSON type of 300 goes out as 44 while
		// notificationType keeps 300.
		payload.write(notificationType.byteValue());
	}

	public AmiNotification(byte[] bytes) {
		super(bytes);
		if (bytes.length < HEADER_SIZE + NOTIFICATION_SIZE) {
			throw new IllegalArgumentException("Data is too small for AmiFanParameters");
		}
		ByteBuffer buf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		buf.position(HEADER_SIZE);
		// The 0xFF mask reads the byte unsigned: 0xFE becomes 254, not -2.
		notificationType = 0xFF & buf.get();

	}

	@Override
	protected AmiComparisonResult doAmiCompare(AMIMessage other) {
		AmiNotification otherMsg = (AmiNotification) other;
		Boolean success = true;
		StringBuilder message = new StringBuilder();

		success = compareIfNotNull(notificationType, otherMsg.getNotificationType(), success, message,
				"notificationType didn't match\n");
		return new AmiComparisonResult(success, message.toString());
	}

	public Integer getNotificationType() {
		return notificationType;
	}
}
