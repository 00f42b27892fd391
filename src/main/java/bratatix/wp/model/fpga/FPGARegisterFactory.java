/*
 * Supplies register lists; loadRegisters returns a new, empty list on each call.
 */
package bratatix.wp.model.fpga;

import java.util.ArrayList;

public class FPGARegisterFactory {
	public ArrayList<FPGARegister> loadRegisters() {
		return new ArrayList<FPGARegister>();
	}

}
