package bratatix.wp.psconnection;

import bratatix.utils.CRC;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Abstract class that defines one point to point connection of the PSocket protocol
 * 
 * extended by: {@link PSSocketConnection}
 *
 */
public abstract class PSConnection {

    /**
     * The 4-byte length header holds only the body length. It counts neither itself nor the 2 CRC
     * bytes, so a 10-byte body gives a 16-byte packet.
     */
    private static final int BYTES_PKT_LEN = 4;
    private static final int BYTES_CRC = 2;


    /**
     * Calculates CRC 16 from data
     */
    protected short crc16(byte[] data) {
        return CRC.crc16(data);
    }

    /**
     * Generates new package from body with its CRC
     */
    protected byte[] buildPkt(byte [] body) {
        // A Java int is 4 bytes, Java short is 2 bytes, Java bytes are 1 byte
        ByteBuffer buff = ByteBuffer.allocate(BYTES_PKT_LEN + body.length + BYTES_CRC);
        // PSInConnection reads the length and the CRC little-endian, so both ends must keep this
        // order.
        buff.order(ByteOrder.LITTLE_ENDIAN);

        buff.putInt(body.length);
        buff.put(body);
        buff.putShort(crc16(body));
        return buff.array();
    }
}
