/*
 * Builds a register from six fields that together cover bits 31..0 (31..18, 17..4, then bits 3, 2,
 * 1 and 0 each on its own). It checks that writing through the register or through one field
 * updates the register word. Two further tests pin down Java's int-to-byte and long-to-int
 * narrowing.
 */
package bratatix.wp.test;

import junit.framework.TestCase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import bratatix.wp.model.fpga.FPGARegister;
import bratatix.wp.model.fpga.FPGARegisterField;

public class FPGARegisterTest
    extends TestCase
{
	FPGARegister register;
	
	@Override
	@Before
	protected void setUp() throws Exception {
		super.setUp();
		
		this.register = new FPGARegister(0);
		
		this.register.addField(new FPGARegisterField(this.register, 
				"rx_start_time", 
				(short)31, (short)18, 0, 0, "lorem ipsum", true));
	
		this.register.addField(new FPGARegisterField(this.register, 
				"rx_start_time", 
				(short)17, (short)4, 0, 0, "lorem ipsum", true));
		
		this.register.addField(new FPGARegisterField(this.register, 
				"rx_start_time", 
				(short)3, (short)3, 0, 0, "lorem ipsum", true));
		
		this.register.addField(new FPGARegisterField(this.register, 
				"rx_start_time", 
				(short)2, (short)2, 0, 0, "lorem ipsum", true));
		
		this.register.addField(new FPGARegisterField(this.register, 
				"rx_start_time", 
				(short)1, (short)1, 0, 0, "lorem ipsum", true));

		this.register.addField(new FPGARegisterField(this.register, 
				"rx_start_time", 
				(short)0, (short)0, 0, 0, "lorem ipsum", true));
	}
	
	@Override
	@After
	protected void tearDown() throws Exception {
		super.tearDown();
	}
	
	@Test
	public void testSetFrom32Bits() {
		int value = -1;
		
		this.register.setFrom32Bit(value);
		assertEquals(value, this.register.getAs32Bit());
		
		this.register.getFields().get(5).setFrom32Bit(0);
		// Field 5 is bit 0, so clearing it turns 0xFFFFFFFF into 0xFFFFFFFE, which is -2.
		assertEquals(-2, this.register.getAs32Bit());
		
		this.register.getFields().get(0).setFrom32Bit(0);
		// Field 0 is bits 31..18, and clearing it leaves bits 17..1 set, which is 0x0003FFFE.
		assertEquals(0x3FFFE, this.register.getAs32Bit());
		
		value = 0;
		this.register.setFrom32Bit(value);
		assertEquals(value, this.register.getAs32Bit());
	}
	
	@Test
	public void testCast() {
		byte b = 0;
		byte r = 0;
		for(int i=0;i<256;i++) {
		  // For 0..255, masking with 0xff and then casting gives the same byte as the bare cast,
		  // and b & 0xff undoes the sign extension: 200 becomes byte -56 and then 200 again.
		  b = (byte)(0xff & i);
		  r = (byte)i;
		  
		  assertEquals(b,r);
		  assertEquals(b&0xff, i);

		}

	}
	
	@Test
	public void testLongToInt() {
		long l = 0xFFFFFFFFL;
		
		// Narrowing keeps the low 32 bits, so 0xFFFFFFFF reads as -1.
		assertEquals(-1, (int)l);
	}
	
	
}
