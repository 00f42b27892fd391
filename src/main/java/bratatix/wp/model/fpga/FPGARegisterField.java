/*
 * Describes one bit range msb..lsb of a 32-bit register and converts its value to and from the
 * register word with two shifts. The constructor rejects bit numbers outside 0..31 or an lsb above
 * msb, but the msb and lsb setters do not check. setValue notifies the owning register's
 * observers, while setFrom32Bit does not, because the register fires once after updating all its
 * fields.
 */
package bratatix.wp.model.fpga;

public class FPGARegisterField {
	private final static int BITS_FOR_REGISTER = 32;
	private final static long MASK_LONG_TO_UNSIGNED_INT = 0x00000000FFFFFFFFL;

	private String name;
	private int msb;
	private int lsb;
	private int value;
	private int defaultValue;
	private String description;
	private boolean writable;

	/**
	 * Owning register, called back by setValue; it must be non-null before setValue is used.
	 */
	private FPGARegister register;

	public FPGARegisterField(FPGARegister register, String name, short msb, short lsb, int value, int defaultValue,
			String description, boolean writable) {
		if (msb < 0 || msb >= BITS_FOR_REGISTER || lsb < 0 || lsb > msb || lsb >= BITS_FOR_REGISTER) {
			throw new IllegalArgumentException();
		}

		this.register = register;
		this.name = name;
		this.msb = msb;
		this.lsb = lsb;
		this.value = value;
		this.defaultValue = defaultValue;
		this.description = description;
		this.writable = writable;
	}

	public int getAs32Bit() {
		int val = this.value;
		// For msb 7, lsb 4, value 0xA: shifting left by 28 gives 0xA0000000, then shifting right
		// by 24 gives 0xA0. Value bits wider than the field are dropped.
		val = val << BITS_FOR_REGISTER - (this.msb - this.lsb + 1); // remove non used msb
		val = val >>> BITS_FOR_REGISTER - (this.msb + 1); // move to place and remove non used lsb
		return val;
	}

	private int getValueFrom32Bit(int value) {
		int val = value;
		// For msb 7, lsb 4 and word 0xA5: shifting left by 24 gives 0xA5000000, then an unsigned
		// shift right by 28 gives 0xA.
		val = val << BITS_FOR_REGISTER - (this.msb + 1); // remove non used msb
		val = val >>> BITS_FOR_REGISTER - (this.msb - this.lsb + 1); // move to place and remove non used lsb
		return val;
	}

	public void setFrom32Bit(int value) {
		this.value = getValueFrom32Bit(value);
	}
	
	public boolean validateValue(int value) {
		int exp = this.msb - this.lsb + 1;
		// The mask reads the int as unsigned, so -1 becomes 4294967295 and fails any field under
		// 32 bits. A 32-bit field compares against 2^32 and accepts every value.
		long longValue = MASK_LONG_TO_UNSIGNED_INT & value;
		return longValue < Math.pow(2, exp);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getMsb() {
		return msb;
	}

	public void setMsb(short msb) {
		this.msb = msb;
	}

	public int getLsb() {
		return lsb;
	}

	public void setLsb(short lsb) {
		this.lsb = lsb;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
		this.register.registerChanged();
	}

	public int getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(int defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isWritable() {
		return writable;
	}

	public void setWritable(boolean writable) {
		this.writable = writable;
	}

}
