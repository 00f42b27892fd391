/*
 * FPGA read-register command (type 12) whose only data byte is the low 8 bits of the register
 * index.
 */
package bratatix.wp.model.messages.pscommands;

import bratatix.wp.model.fpga.FPGARegister;

/**
 * Type 12. FPGA Read Register
 */
public class PSCommandFPGAReadRegisters extends PSCommand{

    /**
     * An index of 0xFF produces this same single data byte.
     */
    public static final int READ_ALL_REGISTERS = 0xFF;

    public PSCommandFPGAReadRegisters(FPGARegister register, PSCommandDelegate delegate) {
        super(null, COMMAND_TYPE_FPGA_READ_REGISTER, delegate);
        this.data = new byte[1];
        this.data[0] = (byte) (register.getIndex() & 0xFF);
    }

    @Override
    public String getTypeString() {
        return "FPGA Read Registers";
    }

    @Override
    public String getContentString() {
        return "";
    }
}
