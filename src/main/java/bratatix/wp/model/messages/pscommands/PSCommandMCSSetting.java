/*
 * Builds a get-or-set command for two 2-byte MCS settings of one end device, keyed by its id. The
 * payload always starts with the operation byte and the id; only a set appends the two values. The
 * short constructor fills both values with -1 for commands that only read.
 */
package bratatix.wp.model.messages.pscommands;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import bratatix.utils.DatatypeConverter;

public class PSCommandMCSSetting extends PSCommandWithOperations {
	
	public static final int BYTES_FOR_VAL = 2;
	
	protected short uplinkVal;
	protected short downlinkVal;
	
	protected byte[] uueid;

	public PSCommandMCSSetting(PSCommandDelegate delegate, byte operation, byte[] uueid, short uplinkVal, short downlinkVal)  {
		super(null, COMMAND_TYPE_MCS_SETTINGS, delegate, operation);
		this.uplinkVal = uplinkVal;
		this.downlinkVal = downlinkVal;

		this.uueid = uueid;
		setUpData();
	}
	
	public PSCommandMCSSetting(PSCommandDelegate delegate, byte operation, byte[] uueid) {
		this(delegate, operation, uueid, (short)-1, (short)-1);
	}

	@Override
	public String getContentString() {
		StringBuilder sb = new StringBuilder();
		if (isSet()) {
			sb.append("Set");
		}
		else {
			sb.append("Get");
		}
		
		sb.append(" MCS settings for ED: ");
		sb.append(DatatypeConverter.printHexBinary(uueid));
		
		return sb.toString();
	}

	private void setUpData()  {
		// operation byte + 16-byte UUEID
		int buffSize = 17;
		if (isSet()) {
			buffSize += (2*BYTES_FOR_VAL);
		}
		
		ByteBuffer buffer = ByteBuffer
				.allocate(buffSize)
				.order( ByteOrder.LITTLE_ENDIAN );
		
		buffer.put(this.operation)
			  .put(this.uueid);
		
		if (isSet()) {
			// Downlink goes on the wire before uplink, the reverse of the constructor's argument
			// order; keep this order in step with the receiver.
			buffer.putShort(this.downlinkVal)
		  		  .putShort(this.uplinkVal);
		}
		
		this.data = buffer.array();
	}

	public short getUplinkVal() {
		return uplinkVal;
	}

	public short getDownlinkVal() {
		return downlinkVal;
	}


	public byte[] getUueid() {
		return uueid;
	}
		
}
