package bratatix.wp.psconnection.auth;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import bratatix.utils.DatatypeConverter;

import bratatix.wp.model.messages.pscommands.PSCommand;
import bratatix.wp.model.messages.pscommands.PSCommandATCommand;
import bratatix.wp.model.messages.pscommands.PSCommandFPGAReadRegisters;
import bratatix.wp.model.messages.pscommands.PSCommandFPGASetRegister;
import bratatix.wp.model.messages.pscommands.PSCommandSDRSet;
import bratatix.wp.model.messages.pscommands.PSCommandSetSIB0and1;

/**
 * User of the tool: the key that answers the base station's challenge and the commands the user may send.
 * The commands available here are the client's.
 */
public abstract class PSAuth {

    /**
     * @return 32-byte AES-256 key
     */
    protected abstract byte[] getKey();

    /**
     * @return the key set in the environment variable of this name (64 hex digits), or the placeholder when it is not set
     */
    protected static byte[] keyFromSetting(String name, byte[] placeholder) {
        String hex = System.getenv(name);
        // AES accepts 16, 24 or 32 bytes, so only 64 hex digits give AES-256. A key of another
        // length makes init fail, and the answer is then empty.
        return hex != null ? DatatypeConverter.parseHexBinary(hex) : placeholder;
    }

    /**
     * Answer to the base station's challenge: AES-256 (ECB, no padding) of the challenge under getKey().
     * An empty answer when the challenge can't be encrypted, so the base station refuses it.
     */
    public byte[] encryptMessage(byte[] challenge) {
        try {
            // Without padding the challenge must be a multiple of 16 bytes; otherwise doFinal
            // throws and the answer is empty.
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(getKey(), "AES"));
            // ECB encrypts each 16-byte block on its own, so the answer has the challenge's
            // length.
            return cipher.doFinal(challenge);
        } catch (GeneralSecurityException e) {
            return new byte[0];
        }
    }

    public boolean isCommandAvailable(Class<? extends PSCommand> command) {
        // The client may not touch FPGA registers, SDR parameters, SIB0/1 or AT commands; the
        // admin subclasses widen this.
        return command != PSCommandFPGAReadRegisters.class && command != PSCommandFPGASetRegister.class
                && command != PSCommandSDRSet.class && command != PSCommandSetSIB0and1.class
                && command != PSCommandATCommand.class;
    }
}
