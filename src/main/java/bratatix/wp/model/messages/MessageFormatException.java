/*
 * Unchecked exception thrown when a message cannot be encoded into its byte form.
 */
package bratatix.wp.model.messages;

public class MessageFormatException extends RuntimeException {

	private static final long serialVersionUID = -6226855536284216764L;

	public MessageFormatException() {
		super();
	}

}
