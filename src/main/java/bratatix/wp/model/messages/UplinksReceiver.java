package bratatix.wp.model.messages;

/**
 * Models an entity that has the ability (semantically) to receive uplinks, and so,
 * offers a method to do so. Also defines the listener for uplinks arrived to the host.
 *
 */

public interface UplinksReceiver {

    /**
     * Hands a parsed uplink to the receiving entity.
     */
    void receiveUplink(PSUplink uplink);

}
