package bratatix.utils.model;

import java.util.Random;

public final class ByteArrayUtils {

    private static final Random RANDOM = new Random();

    private ByteArrayUtils() {
    }

    /**
     * Random application data of size bytes; its first byte is appType when given.
     */
    public static byte[] getRandomApplicationData(int size, Byte appType) {
        byte[] data = new byte[size];
        RANDOM.nextBytes(data);
        if (appType != null && size > 0) {
            data[0] = appType;
        }
        return data;
    }
}
