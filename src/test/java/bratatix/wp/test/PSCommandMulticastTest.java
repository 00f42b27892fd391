package bratatix.wp.test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import junit.framework.TestCase;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import bratatix.wp.model.messages.pscommands.PSCommandAddDevicesToMulticastGroup;
import bratatix.wp.model.messages.pscommands.PSCommandRemoveDevicesFromMulticastGroup;
import bratatix.wp.model.messages.pscommands.PSCommandSetMulticastGroups;

public class PSCommandMulticastTest extends TestCase {

	public PSCommandMulticastTest() {
	}
	
	@Override
	@Before
	public void setUp() throws Exception {
	}
	
	@Override
	@After
	public void tearDown() throws Exception {
	}
	
	@Test
	public void testSetMulticastGroupsFormatNoGroups() {
		// Set uses command type 6, and with no groups the payload is just a zero 16-bit group
		// count.
		PSCommandSetMulticastGroups cmd = new PSCommandSetMulticastGroups(new HashMap<>(), null);
		
		// check layout type command and whether the rest of the data matches
		byte[] msgBytes = cmd.toBytes();
		byte[] expectedData = new byte[]{0,0};
		
		ByteBuffer buffer = ByteBuffer.wrap(msgBytes).order(ByteOrder.LITTLE_ENDIAN);
		
		// skip the first 2 bytes
		buffer.getShort();
		
		// check layout type
		assertEquals((byte)4, buffer.get());
		
		// skip 2 bytes of data length
		buffer.getShort();
		
		// get command type
		short cmdType = buffer.getShort();
		
		assertEquals((short)6, cmdType);
		
		byte[] cmdBytes = Arrays.copyOfRange(msgBytes, 7, msgBytes.length);
		Assert.assertArrayEquals(expectedData, cmdBytes);
	}
	
	@Test
	public void testSetMulticastGroupsOneGroup() {
		// LinkedHashMap keeps insertion order, and the expected bytes depend on that order
		// whenever more than one group is encoded.
		HashMap<Integer, List<byte[]>> multicastGroups = new LinkedHashMap<>();
		// Device ids are 16 raw bytes copied as they are. The byte order only affects the 16-bit
		// count and id fields.
		byte[] ed1 = new byte[]{0, 0, 0,0,0,0,0,0,0,0,0,5,4,3,2,1};
		byte[] ed2 = new byte[]{2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2};
		
		List<byte[]> eds = new ArrayList<>();
		eds.add(ed1);
		eds.add(ed2);
		
		// Group id 128 is written as a little-endian short, giving 0x80, 0x00.
		Integer groupId = 128;
		
		multicastGroups.put(groupId, eds);
		
		PSCommandSetMulticastGroups cmd = new PSCommandSetMulticastGroups(multicastGroups, null);
		byte[] msgBytes = cmd.toBytes();
		
		// The layout is the group count, then for each group its id, its device count and the ids.
		// Here that is 2 + 2 + 2 + 32 = 38 bytes.
		byte[] expectedData = ByteBuffer.allocate(2+ // num groups
				2+ // groupid
				2+ // number of eds
				eds.size()*16) // 2 extended device ids
				.order(ByteOrder.LITTLE_ENDIAN)  // byte order!
				.putShort((short)multicastGroups.size())
				.putShort(groupId.shortValue())
				.putShort((short)eds.size())
				.put(ed1)
				.put(ed2)
				.array();
		
		byte[] cmdBytes = Arrays.copyOfRange(msgBytes, 7, msgBytes.length);
		Assert.assertArrayEquals(expectedData, cmdBytes);
	}
	
	@Test
	public void testSetMulticastGroupsTwoGroups() {
		HashMap<Integer, List<byte[]>> multicastGroups = new LinkedHashMap<>();
		byte[] ed1 = new byte[]{0, 0, 0,0,0,0,0,0,0,0,0,5,4,3,2,1};
		byte[] ed2 = new byte[]{2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2};
		
		List<byte[]> eds = new ArrayList<>();
		eds.add(ed1);
		eds.add(ed2);
		
		Integer groupId = 128;
		
		multicastGroups.put(groupId, eds);
		
		Integer groupId2 = 157;
		
		List<byte[]> eds2 = new ArrayList<>();
		eds2.add(ed2);
		
		multicastGroups.put(groupId2, eds2);
		
		PSCommandSetMulticastGroups cmd = new PSCommandSetMulticastGroups(multicastGroups, null);
		byte[] msgBytes = cmd.toBytes();
		
		// Two groups give 2 + (2 + 2 + 32) + (2 + 2 + 16) = 58 bytes, with group 128 first because
		// it was inserted first.
		byte[] expectedData = ByteBuffer.allocate(2+ // num groups
				2+ // groupid
				+2+ // number of eds
				eds.size()*16 // 2 extended device ids
				+2+ // group id
				2+ // num eds
				eds2.size()*16 // one extended device id
				).order(ByteOrder.LITTLE_ENDIAN)  // byte order!
				.putShort((short)multicastGroups.size())
				.putShort(groupId.shortValue())
				.putShort((short)eds.size())
				.put(ed1)
				.put(ed2)
				.putShort(groupId2.shortValue())
				.putShort((short)eds2.size())
				.put(ed2)
				.array();
		
		byte[] cmdBytes = Arrays.copyOfRange(msgBytes, 7, msgBytes.length);
		Assert.assertArrayEquals(expectedData, cmdBytes);
	}
	
	@Test
	public void testAddMulticastGroupsFormatNoGroups() {
		// Add uses command type 4, and with no groups the payload is a zero count.
		PSCommandAddDevicesToMulticastGroup cmd = new PSCommandAddDevicesToMulticastGroup(new HashMap<>(), null);
		
		// check layout type command and whether the rest of the data matches
		byte[] msgBytes = cmd.toBytes();
		byte[] expectedData = new byte[]{0,0};
		
		ByteBuffer buffer = ByteBuffer.wrap(msgBytes).order(ByteOrder.LITTLE_ENDIAN);
		
		// skip the first 2 bytes
		buffer.getShort();
		
		// check layout type
		assertEquals((byte)4, buffer.get());
		
		// skip 2 bytes of data length
		buffer.getShort();
		
		// get command type
		short cmdType = buffer.getShort();
		
		assertEquals((short)4, cmdType);
		
		byte[] cmdBytes = Arrays.copyOfRange(msgBytes, 7, msgBytes.length);
		Assert.assertArrayEquals(expectedData, cmdBytes);
	}
	
	@Test
	public void testRemoveMulticastGroupsFormatNoGroups() {
		// Remove uses command type 5, with the same empty payload.
		PSCommandRemoveDevicesFromMulticastGroup cmd = new PSCommandRemoveDevicesFromMulticastGroup(new HashMap<>(), null);
		
		// check layout type command and whether the rest of the data matches
		byte[] msgBytes = cmd.toBytes();
		byte[] expectedData = new byte[]{0,0};
		
		ByteBuffer buffer = ByteBuffer.wrap(msgBytes).order(ByteOrder.LITTLE_ENDIAN);
		
		// skip the first 2 bytes
		buffer.getShort();
		
		// check layout type
		assertEquals((byte)4, buffer.get());
		
		// skip 2 bytes of data length
		buffer.getShort();
		
		// get command type
		short cmdType = buffer.getShort();
		
		assertEquals((short)5, cmdType);
		
		byte[] cmdBytes = Arrays.copyOfRange(msgBytes, 7, msgBytes.length);
		Assert.assertArrayEquals(expectedData, cmdBytes);
	}

}
