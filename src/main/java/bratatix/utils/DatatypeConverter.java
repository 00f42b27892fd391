package bratatix.utils;

import java.util.HexFormat;

/**
 * Hex conversions of javax.xml.bind.DatatypeConverter (removed from the JDK).
 */
public final class DatatypeConverter {

    private static final HexFormat HEX = HexFormat.of().withUpperCase();

    private DatatypeConverter() {
    }

    /** Two upper-case hex digits per byte, no separators */
    public static String printHexBinary(byte[] data) {
        return HEX.formatHex(data);
    }

    /** Inverse of printHexBinary; either case. Throws IllegalArgumentException for odd length or a non-hex character */
    public static byte[] parseHexBinary(String s) {
        return HEX.parseHex(s);
    }
}
