package bratatix.wp.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

import bratatix.wp.admin.psconnection.auth.PSAuthAdmin;
import bratatix.wp.admin.psconnection.auth.TPPSAuthAdmin;
import bratatix.wp.model.messages.pscommands.PSCommandATCommand;
import bratatix.wp.model.messages.pscommands.PSCommandFPGASetRegister;
import bratatix.wp.model.messages.pscommands.PSCommandParameter;
import bratatix.wp.model.messages.pscommands.PSCommandSDRSet;
import bratatix.wp.model.messages.pscommands.PSCommandSetSIB0and1;
import bratatix.wp.psconnection.auth.PSAuth;
import bratatix.wp.psconnection.auth.PSAuthClient;

public class PSAuthTest {

	@Test
	public void challengeEncryptedByClientDecryptsUnderItsKey() throws Exception {
		byte[] challenge = new byte[16];
		new SecureRandom().nextBytes(challenge);
		byte[] answer = new PSAuthClient().encryptMessage(challenge);

		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(new byte[32], "AES"));
		assertArrayEquals(challenge, cipher.doFinal(answer));
	}

	@Test
	public void clientIsRefusedTheAdminCommands() {
		PSAuth client = new PSAuthClient();
		PSAuth admin = new PSAuthAdmin();
		PSAuth tp = new TPPSAuthAdmin();
		assertFalse(client.isCommandAvailable(PSCommandFPGASetRegister.class));
		assertFalse(client.isCommandAvailable(PSCommandATCommand.class));
		assertTrue(client.isCommandAvailable(PSCommandParameter.class));
		assertTrue(admin.isCommandAvailable(PSCommandFPGASetRegister.class));
		assertTrue(tp.isCommandAvailable(PSCommandSetSIB0and1.class));
		assertFalse(tp.isCommandAvailable(PSCommandSDRSet.class));
	}
}
