/*
 * Checks how a single register field maps between its bit range msb..lsb and a 32-bit register
 * word: which values fit the range, how setFrom32Bit keeps only the range's bits in place, how
 * getAs32Bit returns them, and that the constructor rejects an lsb above the msb. Each test builds
 * its own field on the empty register from setUp.
 */
package bratatix.wp.test;

import junit.framework.TestCase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import bratatix.wp.model.fpga.FPGARegister;
import bratatix.wp.model.fpga.FPGARegisterField;

public class FPGARegisterFieldTest extends TestCase {
	private FPGARegister register;
	
	@Override
	@Before
	public void setUp() throws Exception {
		this.register = new FPGARegister(0);
	}
	
	@Override
	@After
	public void tearDown() throws Exception {
	}
	
	@Test
	public void testValidateValue() {
		FPGARegisterField field = new FPGARegisterField(this.register, 
				"rx_start_time", 
				(short)31, (short)28, 0, 0, "lorem ipsum", true);
		
		// Bits 31..28 give a 4-bit field, so 0 to 15 pass, while 16 needs a fifth bit and -1 is
		// all ones, so both fail.
		assertTrue(field.validateValue(15));
		assertTrue(field.validateValue(0));
		assertFalse(field.validateValue(16));
		assertFalse(field.validateValue(-1));
		
		
		field.setMsb((short)31);
		field.setLsb((short)0);
		
		// Once the range covers all 32 bits, every int fits, including -1.
		assertTrue(field.validateValue(-1));
		assertTrue(field.validateValue(0));
	
	}
	
	@Test
	public void testSetValueSame() {
		FPGARegisterField field = new FPGARegisterField(this.register, 
				"rx_start_time", 
				(short)31, (short)0, 0, 0, "lorem ipsum", true);
		
		
		int value = -1;
		
		field.setFrom32Bit(value);
		assertEquals(value,field.getAs32Bit());
		
		value = 0;
		field.setFrom32Bit(value);
		assertEquals(value,field.getAs32Bit());
		
		value = -11231;
		field.setFrom32Bit(value);
		assertEquals(value,field.getAs32Bit());
	}
	
	@Test
	public void testSetValue() {
		FPGARegisterField field = new FPGARegisterField(this.register, 
				"rx_start_time", 
				(short)2, (short)0, 0, 0, "lorem ipsum", true);
		
		int value = 7;
		field.setFrom32Bit(value);
		assertEquals(value, field.getAs32Bit());
		
		value = 15;
		field.setFrom32Bit(value);
		// 15 is 0b1111, and only bits 2..0 are kept, which leaves 7.
		assertEquals(7, field.getAs32Bit());
		
		field.setMsb((short)7);
		field.setLsb((short)4);
		
		value = -1;
		field.setFrom32Bit(value);
		// With bits 7..4, the input is read as a whole register word and only those bits stay, at
		// their own positions: 0xFFFFFFFF becomes 0xF0.
		assertEquals(0xF0, field.getAs32Bit());
		
		value = -16;
		field.setFrom32Bit(value);
		assertEquals(0xF0, field.getAs32Bit());
		
		value = -208;
		field.setFrom32Bit(value);
		// -208 is 0xFFFFFF30, and bits 7..4 hold 0x3, so the result is 0x30.
		assertEquals(0x30, field.getAs32Bit());
	}
	
	@Test
	public void testConstructor() {
		try {
			// msb 1 below lsb 28 must throw IllegalArgumentException, and any other exception
			// fails the test.
			new FPGARegisterField(this.register, 
					"rx_start_time", 
					(short)1, (short)28, 0, 0, "lorem ipsum", true);
			fail();
		}
		catch (IllegalArgumentException e) {
			assertTrue(true);
		}
		catch(Exception e) {
			e.printStackTrace();
			fail();
		}
		
		try {
			// msb equal to lsb is a valid one-bit field.
			new FPGARegisterField(this.register, 
					"rx_start_time", 
					(short)1, (short)1, 0, 0, "lorem ipsum", true);
			assertTrue(true);
		}
		catch (IllegalArgumentException e) {
			fail();
		}
		catch(Exception e) {
			e.printStackTrace();
			fail();
		}
	
	}
}
