/*
 * FPGA set-register command (type 11). The data is 5 bytes: the register index cut to one byte,
 * then the register's 32-bit value in little-endian order.
 */
package bratatix.wp.model.messages.pscommands;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import bratatix.wp.model.fpga.FPGARegister;

/**
 * Type 11. FPGA Set Register
 */
public class PSCommandFPGASetRegister extends PSCommand{

    private final int registerIndex;

    public PSCommandFPGASetRegister(FPGARegister register, PSCommandDelegate delegate) {
        super(null, PSCommand.COMMAND_TYPE_FPGA_SET_REGISTER, delegate);
        this.registerIndex = register.getIndex();

        // Index 300 is sent as 44, because only the low 8 bits survive the mask, while the content
        // string shows the full 300.
        this.data = ByteBuffer.allocate(1+4)
                .order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) (register.getIndex() & 0xFF))
                .putInt(register.getAs32Bit())
                .array();
    }

    @Override
    public String getTypeString() {
        return "FPGA Set Register";
    }

    @Override
    public String getContentString() {
        return "Register #" + Integer.toString(registerIndex);
    }
}
