package bratatix.wp.admin.psconnection.auth;

import bratatix.wp.model.messages.pscommands.PSCommand;
import bratatix.wp.psconnection.auth.PSAuth;

public class PSAuthAdmin extends PSAuth {

    @Override
    protected byte[] getKey() {
        // placeholder key: 32 zero bytes
        return new byte[32];
    }

    @Override
    public boolean isCommandAvailable(Class<? extends PSCommand> command) {
        return true;
    }
}
