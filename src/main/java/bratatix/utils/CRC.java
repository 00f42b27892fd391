package bratatix.utils;

/**
 * CRC of the PSocket protocol and of the capacity-test payloads.
 */
public final class CRC {

    private CRC() {
    }

    /**
     * Calculates CRC 16 from data
     */
    public static short crc16(byte[] data) {
        int i, dataByte, crc = 0xFFFF;
        int length = data.length;
        int cnt = 0;
        // The CRC-16 with polynomial 0x1021, start value 0xFFFF, most significant bit first and no
        // final XOR. Its check value for "123456789" is 0x29B1, and an empty array gives 0xFFFF,
        // returned as -1.
        while (length-- > 0) {
            dataByte = (0xFF & data[cnt++]);
            crc = crc ^ (dataByte << 8);
            for (i = 0; i < 8; i++)
                if ((crc & 0x8000) == 0x8000)
                    crc = (crc << 1) ^ 0x1021;
                else
                    crc = crc << 1;
        }
        // Only the low 16 bits count, because the shifts above let crc grow past them.
        return (short) (crc & 0xFFFF);
    }
}
