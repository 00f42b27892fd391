/*
 * Message of any type code kept as received; it has no encoding of its own, so getMessageDataBytes
 * returns null.
 */
package bratatix.wp.model.messages;

public class PSGenericMessage extends PSMessage {
    
    public PSGenericMessage(int messageId, int applicationID, byte[] messageData, byte typeCode) {
        super(messageId, applicationID, messageData, typeCode);
    }

    @Override
    protected byte[] getMessageDataBytes() throws MessageFormatException {
        return null;
    }
    
}
