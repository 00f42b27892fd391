/*
 * Supplies the client-side key to PSAuth by giving keyFromSetting a setting name and a built-in
 * 32-byte fallback array.
 */
package bratatix.wp.psconnection.auth;

public final class PSAuthClient extends PSAuth {

    @Override
    protected byte[] getKey() {
        // placeholder key, used when BRATATIX_CLIENT_KEY is not set
        byte[] key = {
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};

        // A new fallback array is built on every call, so no array is shared between calls.
        return keyFromSetting("BRATATIX_CLIENT_KEY", key);
    }

}
