package bratatix.wp.model.messages.pscommands;

/**
 * Receives the notification when a command gets its response.
 */

public interface PSCommandDelegate {

    /**
     * Called from PSCommand.setResponse once a response of the matching type has been stored.
     */
    void commandReceivedResponse(PSCommand command);
}
