/*
 * A PSMessage whose getMessageDataBytes returns the data field directly instead of building the
 * bytes from message contents.
 */
package bratatix.wp.qa.model;

import bratatix.wp.model.messages.MessageFormatException;
import bratatix.wp.model.messages.PSMessage;

public class UnsafePSMessage extends PSMessage {

    public UnsafePSMessage(byte[] messageData, byte typeCode) {
        super(0, messageData, typeCode);
    }

    @Override
    protected byte[] getMessageDataBytes() throws MessageFormatException {
        return data;
    }
}
