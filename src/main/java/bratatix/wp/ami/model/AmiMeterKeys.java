/*
 * Models a message carrying two keys, GUK then AK, back to back after the header. When parsing,
 * the key length comes from the header's type byte: 24 bytes per key for the wrapped-key type,
 * otherwise 16. The field-based and JSON constructors write both keys into payload in that same
 * order. Comparison always reports failure.
 */
package bratatix.wp.ami.model;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.simple.JSONObject;

import bratatix.utils.JsonUtils;

public class AmiMeterKeys extends AMIMessage {

	public static final int KEY_SIZE = 16;
	public static final int KEY_SIZE_WRAPPED = 24;

	private byte[] GUK;
	private byte[] AK;

	public AmiMeterKeys(byte[] bytes) {
		// bytes[1] is read before the superclass constructor runs, so an array shorter than two
		// bytes throws ArrayIndexOutOfBoundsException here.
		this(bytes, bytes[1] == AmiMeterWrappedKeys ? KEY_SIZE_WRAPPED : KEY_SIZE);
	}

	public AmiMeterKeys(byte[] bytes, int keySize) {
		super(bytes);
		// Two keys of keySize each: 16 needs HEADER_SIZE + 32 bytes, the wrapped size 24 needs
		// HEADER_SIZE + 48.
		if (bytes.length < HEADER_SIZE + 2 * keySize) {
			throw new IllegalArgumentException("Data is too small for AmiMeterKeys");
		}

		GUK = new byte[keySize];
		AK = new byte[keySize];
		ByteBuffer buf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		buf.position(HEADER_SIZE);
		buf.get(GUK, 0, keySize);
		buf.get(AK, 0, keySize);
	}

	public AmiMeterKeys(Direction dir, byte[] GUK, byte[] AK) {
		super(AMIMessage.AmiMeterKeys, dir);
		this.GUK = GUK;
		this.AK = AK;
		try {
			payload.write(this.GUK);
			payload.write(this.AK);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public AmiMeterKeys(JSONObject json) {
		super(json);
		GUK = JsonUtils.getByteArr(json, AMIMessage.JSON_KEY_GUK);
		AK = JsonUtils.getByteArr(json, AMIMessage.JSON_KEY_AK);

		try {
			payload.write(GUK);
			payload.write(AK);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected AmiComparisonResult doAmiCompare(AMIMessage other) {
		return new AmiComparisonResult(false, "Not implemented");
	}

	public byte[] getGUK() {
		return GUK;
	}

	public byte[] getAK() {
		return AK;
	}
}
