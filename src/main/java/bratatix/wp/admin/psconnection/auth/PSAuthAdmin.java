package bratatix.wp.admin.psconnection.auth;

import bratatix.wp.model.messages.pscommands.PSCommand;
import bratatix.wp.psconnection.auth.PSAuth;

public class PSAuthAdmin extends PSAuth {

    @Override
    protected byte[] getKey() {
        // placeholder key: 32 zero bytes, used when BRATATIX_ADMIN_KEY is not set
        return keyFromSetting("BRATATIX_ADMIN_KEY", new byte[32]);
    }

    @Override
    public boolean isCommandAvailable(Class<? extends PSCommand> command) {
        // The admin may send every command, including those PSAuth refuses to the client.
        return true;
    }
}
