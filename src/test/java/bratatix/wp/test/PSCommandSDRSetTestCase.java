/*
 * Checks that putting a byte and putting the same value as a little-endian int give identical
 * arrays.
 */
package bratatix.wp.test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import junit.framework.TestCase;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class PSCommandSDRSetTestCase
    extends TestCase
{
	

	@Override
	@Before
	public void setUp() throws Exception {
	}
	
	@Override
	@After
	public void tearDown() throws Exception {
	}
	
	
	/**
	 * put writes 123 at index 0, while little-endian putInt writes 7B 00 00 00. allocate
	 * zero-fills the rest, so both arrays are [123, 0, 0, 0].
	 */
	@Test
	public void testPutInByteBuffer() {
		byte b = 123;
		ByteBuffer buf1 = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).put(b);
		ByteBuffer buf2 = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(b);
		Assert.assertArrayEquals(buf1.array(), buf2.array());
	}

}
