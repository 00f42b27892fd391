package bratatix.wp.model.messages.pscommands.responses;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Objects;

public class PSCommandResponseRunMode extends PSCommandResponse {
	// VARIABLE DEFINITION
	private Integer mode = null;
	private Integer subMode;
	
	// CONSTRUCTOR
	public PSCommandResponseRunMode(int commandMessageToken, int commandTokenInMessage, byte[] commandData) {
		// fill info regarding the command itself
		super(commandMessageToken, commandTokenInMessage, commandData, (short) 20);

		// if success, load short data from command
		ByteBuffer bb = ByteBuffer.wrap(commandData, 1, commandData.length - 1).order(ByteOrder.LITTLE_ENDIAN);

		if((getErrorCode() == 0) && (((commandData.length-1) == 4) || ((commandData.length-1) == 2))){
			try {
				// run mode
				mode = (int) (bb.getShort() & 0xffff);
			} catch (Exception e) {
				throw new IllegalArgumentException();
			}

			try {
				// run submode
				subMode = (int) (bb.getShort() & 0xffff);
			} catch (Exception e) {
				subMode = 0;
			}
		}
	}
	
	public Integer getMode() {
		return mode;
	}
	
	public Integer getSubMode() {
		return subMode;
	}

	@Override
	public String getTypeString() {
		return "Response to Parameter Command";
	}

	@Override
	public String getContentString() {
		
		if (mode != null) {
			return mode.toString();
		}else{
			return "";
		}
	}
	
	@Override
	public boolean doCompareResponseData(PSCommandResponse response) {
		if(response instanceof PSCommandResponseRunMode){
			return (Objects.equals(mode, ((PSCommandResponseRunMode)response).getMode()) && Objects.equals(subMode, ((PSCommandResponseRunMode)response).getSubMode()));
		}else{
			return false;
		}
	}
}
