/*
 * Checks the byte layout of the three blacklist commands. Each message is read little-endian: two
 * bytes that go unchecked, a layout-type byte that must be 4, a two-byte length, a two-byte
 * command type, and then the payload from offset 7. With no channels the payload is just a zero
 * count. With channels it is the count followed by each channel as a short.
 */
package bratatix.wp.test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import junit.framework.TestCase;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import bratatix.wp.model.messages.pscommands.PSCommand;
import bratatix.wp.model.messages.pscommands.PSCommandBlacklistChannels;
import bratatix.wp.model.messages.pscommands.PSCommandRemoveBlacklistChannel;
import bratatix.wp.model.messages.pscommands.PSCommandSetBlacklistedChannels;

public class PSCommandBlacklistTest extends TestCase{

	public PSCommandBlacklistTest() {
	}
	
	@Override
	@Before
	public void setUp() throws Exception {
	}
	
	@Override
	@After
	public void tearDown() throws Exception {
	}
	
	/**
	 * Shared check that compares the command type and the payload after offset 7 with the expected
	 * values.
	 */
	public void doTestCommandBlacklistFormat(PSCommand cmd, byte[] expectedData, short expectedCmdType) {
		// check layout type command and whether the rest of the data matches
		byte[] msgBytes = cmd.toBytes();
		
		ByteBuffer buffer = ByteBuffer.wrap(msgBytes).order(ByteOrder.LITTLE_ENDIAN);
		
		// skip the first 2 bytes
		buffer.getShort();
		
		// check layout type
		assertEquals((byte)4, buffer.get());
		
		// skip 2 bytes of data length
		buffer.getShort();
		
		// get command type
		short cmdType = buffer.getShort();
		
		assertEquals(expectedCmdType, cmdType);
		
		byte[] cmdBytes = Arrays.copyOfRange(msgBytes, 7, msgBytes.length);
		Assert.assertArrayEquals(expectedData, cmdBytes);
	}
	
	@Test
	public void testSetBlacklistChannelsFormatNoChannels() {
		PSCommandSetBlacklistedChannels cmd = new PSCommandSetBlacklistedChannels(new int[0], null);
		
		// An empty channel list encodes as a little-endian count of 0, which is two zero bytes.
		byte[] expectedData = new byte[]{0,0};
		short expectedCmdType = 10;
		
		doTestCommandBlacklistFormat(cmd, expectedData, expectedCmdType);
		
	}
	
	@Test
	public void testBlacklistChannelsFormatNoChannels() {
		PSCommandBlacklistChannels cmd = new PSCommandBlacklistChannels(new int[0], null);
		
		byte[] expectedData = new byte[]{0,0};
		short expectedCmdType = 7;
		
		doTestCommandBlacklistFormat(cmd, expectedData, expectedCmdType);
		
	}
	
	@Test
	public void testRemoveBlacklistChannelsFormatNoChannels() {
		PSCommandRemoveBlacklistChannel cmd = new PSCommandRemoveBlacklistChannel(new int[0], null);
		
		byte[] expectedData = new byte[]{0,0};
		short expectedCmdType = 8;
		
		doTestCommandBlacklistFormat(cmd, expectedData, expectedCmdType);
		
	}
	
	@Test
	public void testSetBlacklistChannels() {
		int[] channels = new int[]{2000,2010,2020,2030};
		
		PSCommandSetBlacklistedChannels cmd = new PSCommandSetBlacklistedChannels(channels, null);
		
		
		// The expected payload is the count and then each channel as a little-endian short, so
		// 2000 (0x07D0) is written as D0 07. The cast keeps only the low 16 bits of each value.
		ByteBuffer buffer = ByteBuffer.allocate(2+2*channels.length).order(ByteOrder.LITTLE_ENDIAN);
		buffer.putShort((short)channels.length);
		for(int i=0;i<channels.length;i++) {
			buffer.putShort((short)channels[i]);
		}
		byte[] expectedData = buffer.array();
		
		byte[] msgBytes = cmd.toBytes();
		// Only the payload is compared here, because the header fields are covered by the
		// empty-list tests.
		byte[] cmdBytes = Arrays.copyOfRange(msgBytes, 7, msgBytes.length);
		Assert.assertArrayEquals(expectedData, cmdBytes);
	}
}
