/*
 * Models a message made of a one-byte request id followed by an HDLC PDU that runs to the end of
 * the frame. The JSON constructor writes the id and PDU into payload in that order, and the byte
 * constructor reads them back the same way. Comparison checks both fields.
 */
package bratatix.wp.ami.model;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.simple.JSONObject;

import bratatix.utils.JsonUtils;

public class AmiRawHdlc extends AMIMessage {

	private Integer requestId;
	private byte[] hdlcPdu;

	public AmiRawHdlc(JSONObject json) {
		super(json);

		requestId = JsonUtils.getIntIfExists(json, AMIMessage.JSON_KEY_REQ_ID);
		hdlcPdu = JsonUtils.getByteArr(json, AMIMessage.JSON_KEY_HDLC_PDU);

		try {
			// A null requestId throws NullPointerException, which the IOException handler does not
			// catch, so it leaves the constructor.
			payload.write(requestId.byteValue());
			if (hdlcPdu != null) {
				payload.write(hdlcPdu);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public AmiRawHdlc(byte[] bytes) {
		super(bytes);
		// No minimum length is checked; a frame holding only the header makes the get below throw
		// BufferUnderflowException.
		ByteBuffer buf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		buf.position(HEADER_SIZE);
		requestId = 0xFF & buf.get();

		// The remainder of the frame after the request id, possibly empty.
		hdlcPdu = new byte[bytes.length - buf.position()];
		buf.get(hdlcPdu);
	}

	@Override
	protected AmiComparisonResult doAmiCompare(AMIMessage other) {
		AmiRawHdlc resp = (AmiRawHdlc) other;
		Boolean success = true;
		StringBuilder message = new StringBuilder();

		success = compareIfNotNull(requestId, resp.getRequestId(), success, message, "requestId didn't match\n");
		success = compareIfNotNull(hdlcPdu, resp.getHdlcPdu(), success, message, "hdlcPdu didn't match\n");
		return new AmiComparisonResult(success, message.toString());
	}

	public Integer getRequestId() {
		return requestId;
	}

	public byte[] getHdlcPdu() {
		return hdlcPdu;
	}

}
