/*
 * Reads a JSON message made of a 4-byte header size, a 4-byte payload size, a header that starts
 * with the protocol version, and then the payload. The payload replaces the stored body and is
 * parsed into a JSONObject only when asked for.
 */
package bratatix.wp.model.messages;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class PSMessageJson extends PSMessage {
	
	private int protocolVersion;
	
	private static final int BYTES_FOR_HEADER_SIZE = 4;
	private static final int BYTES_FOR_PAYLOAD_SIZE = 4;
	
	public PSMessageJson(int messageId, byte[] data) {
		super(messageId, 0, data, PSMESSAGE_TYPE_JSON);
		
		try {
			ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
			int headerSize = buffer.getInt();
			int payloadSize = buffer.getInt();
			
			this.protocolVersion = buffer.getInt();
			
			// The payload starts after both size fields and the header, so headerSize 4 and
			// payloadSize 10 take bytes 12 to 21.
			buffer.position(headerSize + BYTES_FOR_HEADER_SIZE + BYTES_FOR_PAYLOAD_SIZE);
			
			if (payloadSize < 0 || payloadSize > buffer.remaining()) {
				throw new IllegalArgumentException("Invalid payload size");
			}
			
			this.data = new byte[payloadSize];
			buffer.get(this.data);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalArgumentException();
		}
	}

	@Override
	protected byte[] getMessageDataBytes() throws MessageFormatException {
		return null;
	}
	
	public JSONObject getJsonObject(){
		JSONParser jsonParser = new JSONParser();
		JSONObject root = null;
		
		String jsonStr = new String(this.data);
		
		try {
			// A parse error, or JSON whose root is not an object, leaves root null.
			root = (JSONObject) jsonParser.parse(jsonStr);
		} catch (Exception e) {
			System.err.println("Error parsing JSON message");
		}
		
		return root;
	}
}
