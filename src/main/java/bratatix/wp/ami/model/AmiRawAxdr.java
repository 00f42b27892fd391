/*
 * Models a message made of a one-byte register number followed by an axdr body that runs to the
 * end of the frame. The register value also sets messageSubType, both when parsing and when
 * building from JSON. Comparison checks the register and the body.
 */
package bratatix.wp.ami.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.simple.JSONObject;

import bratatix.utils.JsonUtils;

public class AmiRawAxdr extends AMIMessage {

	private Integer reg;
	private byte[] axdr;
	public static final int MIN_SIZE_AMI_RAW_AXDR = 1;

	public AmiRawAxdr(byte[] bytes) {
		super(bytes);
		if (bytes.length < HEADER_SIZE + MIN_SIZE_AMI_RAW_AXDR) {
			throw new IllegalArgumentException("Data is too small for AmiRawAxdr");
		}
		ByteBuffer buf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		buf.position(HEADER_SIZE);
		// Unsigned read: 0x80 becomes 128; byteValue on the next line turns it back into the raw
		// byte for messageSubType.
		reg = 0xFF & buf.get();
		this.messageSubType = reg.byteValue();

		// Takes every byte after the register; a frame of exactly HEADER_SIZE + 1 bytes gives an
		// empty body.
		axdr = new byte[bytes.length - buf.position()];
		buf.get(axdr);
	}

	public AmiRawAxdr(JSONObject json) {
		super(json);
		reg = JsonUtils.getIntIfExists(json, AMIMessage.JSON_KEY_REG);
		axdr = JsonUtils.getByteArr(json, AMIMessage.JSON_KEY_AXDR);

		if (reg != null) {
			this.messageSubType = reg.byteValue();
		}

		try {
			// If reg is null, byteValue throws NullPointerException; the broad handler below
			// prints a notice, and nothing from this class reaches payload.
			payload.write(reg.byteValue());
			if (axdr != null) {
				payload.write(axdr);
			}
		} catch (Exception e) {
			System.err.println("Message" + this.getClass().getSimpleName() + "is incomplete to create payload");
		}
	}

	@Override
	protected AmiComparisonResult doAmiCompare(AMIMessage other) {
		AmiRawAxdr resp = (AmiRawAxdr) other;
		Boolean success = true;
		StringBuilder message = new StringBuilder();

		success = compareIfNotNull(reg, resp.getReg(), success, message, "reg didn't match\n");
		success = compareIfNotNull(axdr, resp.getAxdr(), success, message, "axdr didn't match\n");
		return new AmiComparisonResult(success, message.toString());
	}

	public Integer getReg() {
		return reg;
	}

	public byte[] getAxdr() {
		return axdr;
	}

}
