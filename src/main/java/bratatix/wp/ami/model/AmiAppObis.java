/*
 * Parses received bytes whose header is followed by a DLMSObis, read from offset 2 in
 * little-endian order.
 */
package bratatix.wp.ami.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AmiAppObis extends AMIMessage {
	
	private DLMSObis dlmsObis;

	public AmiAppObis(byte[] src) {
		
		super(src);
		// Runs after the base two-byte check, so it only catches arrays that have a header but too
		// few DLMSObis bytes.
		if(src.length < HEADER_SIZE + DLMSObis.DLMS_OBIS_SIZE) {
			throw new IllegalArgumentException("Data is too small for AmiAppObis");
		}

		ByteBuffer buf = ByteBuffer.wrap(src).order(ByteOrder.LITTLE_ENDIAN);
		buf.position(HEADER_SIZE);
		dlmsObis = new DLMSObis(buf);
	}
	
	public DLMSObis getDlmsObis() {
		return dlmsObis;
	}
	
	@Override
	protected AmiComparisonResult doAmiCompare(AMIMessage other) {
		return new AmiComparisonResult(false, "Not implemented");
	}

}
