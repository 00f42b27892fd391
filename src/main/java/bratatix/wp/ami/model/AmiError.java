/*
 * Carries a 16-bit error code after the header. The code is read unsigned and little-endian from
 * bytes, or taken from the JSON "errorCode" value and appended in the same layout. Comparison
 * checks only the code.
 */
package bratatix.wp.ami.model;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.simple.JSONObject;

import bratatix.utils.JsonUtils;

public class AmiError extends AMIMessage {
	private Integer errorCode;
	public static final int AMI_METER_ERR_SIZE = 2;

	public AmiError(byte[] src, Direction dir) {
		super(src, dir);
		if (src.length < (AMIMessage.HEADER_SIZE + AMI_METER_ERR_SIZE)) {
			throw new IllegalArgumentException("Data is too small for AmiError");
		}

		ByteBuffer buf = ByteBuffer.wrap(src).order(ByteOrder.LITTLE_ENDIAN);
		buf.position(HEADER_SIZE);
		// The mask makes the code unsigned: bytes 0x01 0x80 read as the short 0x8001 (-32767) and
		// become 32769.
		errorCode = 0x0000FFFF & buf.getShort();
	}

	public AmiError(byte[] src) {
		this(src, Direction.in);
	}

	@SuppressWarnings("unchecked")
	public AmiError(JSONObject jsonObj) {
		super(jsonObj);
		errorCode = JsonUtils.getIntIfExists(jsonObj, AMIMessage.JSON_KEY_AMI_ERR_CODE);

		// Without an errorCode, the payload is only the header, and compareIfNotNull skips the
		// null code.
		if (errorCode != null) {
			// add the value to the buffer too
			ByteBuffer buffer = ByteBuffer.allocate(AMI_METER_ERR_SIZE)
					.order(ByteOrder.LITTLE_ENDIAN);
			// shortValue keeps the low 16 bits, so 70000 is written as 4464 while the field keeps
			// 70000.
			buffer.putShort(errorCode.shortValue());

			try{
				payload.write(buffer.array());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected AmiComparisonResult doAmiCompare(AMIMessage other) {
		AmiError otherError = (AmiError) other;
		Boolean success = true;
		StringBuilder message = new StringBuilder();
		success = compareIfNotNull(errorCode, otherError.getErrorCode(), success, 
				message, "errorCode didn't match\n");
		return new AmiComparisonResult(success, message.toString());
	}

	public Integer getErrorCode() {
		return errorCode;
	}

}
