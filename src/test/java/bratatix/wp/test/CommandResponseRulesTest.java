/*
 * Checks response objects built straight from byte arrays, with no connection involved. It covers
 * how failed and successful reads render as text, how responses compare by their data, and that a
 * response can be attached to its command. It also checks that the firmware-upgrade and
 * log-download commands raise errors when their file or stream cannot be read.
 */
package bratatix.wp.test;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

import bratatix.wp.model.messages.MessageFormatException;
import bratatix.wp.model.messages.pscommands.PSCommandBSFirmwareUpgrade;
import bratatix.wp.model.messages.pscommands.PSCommandDownloadLogs;
import bratatix.wp.model.messages.pscommands.PSCommandGetULBaseChannel;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponseFPGAReadRegister;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponseGetULBaseChannel;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponseLogFile;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponseReadBlacklistedChannels;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponseReadMulticastGroups;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponseReadSIB;

/** Rules of the base station's command responses: what they show and how they compare, and commands whose file can't be read. */
public class CommandResponseRulesTest {

	@Test
	public void failedReadsShowAnErrorAndSuccessfulOnesTheirData() {
		// A one-byte payload holding 1 is what each of the three read responses below must render
		// as "Error".
		byte[] failed = {1};
		assertEquals("Error", new PSCommandResponseReadSIB(1, 1, failed).getContentString());
		assertEquals("Error", new PSCommandResponseReadMulticastGroups(1, 1, failed).getContentString());
		assertEquals("Error", new PSCommandResponseReadBlacklistedChannels(1, 1, failed, (short) 4).getContentString());
		// The expected text pairs the second byte, 3, with the last four bytes written in hex in
		// the order given, 78563412.
		byte[] register = {0, 3, 0x78, 0x56, 0x34, 0x12};
		assertEquals("3 78563412", new PSCommandResponseFPGAReadRegister(1, 1, register, (short) 12).getContentString());
	}

	@Test
	public void responsesCompareByTheirDataAndMatchTheirCommand() {
		// The other response gets different numbers in its first two arguments and a cloned array,
		// so equality must rest on the data bytes alone, not on those numbers or on array
		// identity.
		byte[] logResult = {0, (byte) 0xE8, 3, 0, 0};
		assertTrue(new PSCommandResponseLogFile(1, 1, logResult).compareResponseData(new PSCommandResponseLogFile(2, 2, logResult.clone())));
		byte[] group1 = {0, 1, 0, 1, 0, 0, 0}, group2 = {0, 1, 0, 2, 0, 0, 0}; // one group without devices, ids 1 and 2
		// The payloads have the same length and differ only in the fourth byte, so the comparison
		// must look at group content.
		assertFalse(new PSCommandResponseReadMulticastGroups(1, 1, group1).compareResponseData(new PSCommandResponseReadMulticastGroups(2, 2, group2)));
		// The command is built with a null callback; only setResponse and getResponse are
		// exercised here.
		PSCommandGetULBaseChannel get = new PSCommandGetULBaseChannel(null);
		get.setResponse(new PSCommandResponseGetULBaseChannel(1, 1, 8406));
		assertNotNull("a built uplink base channel response answers the uplink command", get.getResponse());
	}

	@Test
	public void aFileThatCannotBeReadIsReported() {
		try {
			// A path that does not exist must already fail in the constructor.
			new PSCommandBSFirmwareUpgrade(new File("no-such-firmware.bin"), null);
			fail("a missing firmware file is accepted");
		} catch (IllegalArgumentException expected) {
		}
		// Every read on this stream throws, and it is shared by both stream-based checks below.
		InputStream broken = new InputStream() {
			public int read() throws IOException { throw new IOException("read error"); }
		};
		try {
			// The constructor and toBytes both sit inside the try, so the MessageFormatException
			// may come from either.
			new PSCommandBSFirmwareUpgrade(broken, null).toBytes();
			fail("a firmware upgrade is built without its file");
		} catch (MessageFormatException expected) {
		}
		try {
			// toBytes is not called here, so the log download must raise the error at
			// construction.
			new PSCommandDownloadLogs(broken, null);
			fail("the log stream's read error is dropped");
		} catch (MessageFormatException expected) {
		}
	}
}
