/*
 * Base for replies to an earlier message; both constructors take a fresh counter ID, and the
 * second also records which message ID is being answered.
 */
package bratatix.wp.model.messages;

public abstract class PSMessageResponse extends PSMessage {
	
	protected int messageIDtoACK;
	
	public PSMessageResponse(){
		super();
	}
	
	public PSMessageResponse(int messageIDtoACK, byte typeCode){
		super(PSMessage.NO_APPLICATION_ID, new byte[0], typeCode);
		this.messageIDtoACK = messageIDtoACK;
	}

	public int getMessageIDtoACK() {
		return messageIDtoACK;
	}
}
