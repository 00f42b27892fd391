/*
 * Builds a command with an empty payload, typed as "save current state as default", whose display
 * text is a fixed label and an empty content string.
 */
package bratatix.wp.model.messages.pscommands;

public class PSCommandSetCurrentSettingsAsDefault extends PSCommand {

    public PSCommandSetCurrentSettingsAsDefault(PSCommandDelegate delegate){
        super(new byte[0], COMMAND_TYPE_SAVE_CURRENT_STATE_AS_DEFAULT, delegate);
    }

    @Override
    public String getTypeString() {
        return "Save current configuration as default";
    }

    @Override
    public String getContentString() {
        return "";
    }

}
