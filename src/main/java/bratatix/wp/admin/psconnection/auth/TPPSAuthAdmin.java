package bratatix.wp.admin.psconnection.auth;

import bratatix.wp.model.messages.pscommands.PSCommand;
import bratatix.wp.model.messages.pscommands.PSCommandFPGAReadRegisters;
import bratatix.wp.model.messages.pscommands.PSCommandFPGASetRegister;
import bratatix.wp.model.messages.pscommands.PSCommandSDRSet;

/**
 * Admin user of TPAdminMain: no FPGA registers and no SDR parameters.
 */
public class TPPSAuthAdmin extends PSAuthAdmin {

    @Override
    protected byte[] getKey() {
        // placeholder key: 32 zero bytes, used when BRATATIX_TP_ADMIN_KEY is not set
        return keyFromSetting("BRATATIX_TP_ADMIN_KEY", new byte[32]);
    }

    @Override
    public boolean isCommandAvailable(Class<? extends PSCommand> command) {
        // Narrower than PSAuthAdmin: FPGA register reads and writes and SDR sets are refused.
        // SIB0/1 and AT commands, which PSAuth refuses, stay allowed.
        return command != PSCommandFPGAReadRegisters.class && command != PSCommandFPGASetRegister.class
                && command != PSCommandSDRSet.class;
    }
}
