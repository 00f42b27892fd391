/*
 * Builds a get-or-set command for three 1-byte MCS values of one end device, keyed by its id. The
 * payload always starts with the operation byte and the id; only a set appends downlink, uplink
 * and uplink NB values. The short constructor fills all three with (byte)-1, i.e. 0xFF, for
 * commands that only read.
 */
package bratatix.wp.model.messages.pscommands;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import bratatix.utils.DatatypeConverter;

public class PSCommandMCSValue extends PSCommandWithOperations {
	
	public static final int BYTES_FOR_VAL = 1;
	
	
	private byte downlinkMCSValue;
	private byte uplinkMCSValue;
	private byte uplinkMCSValueNB;
	
	protected byte[] uueid;

	public PSCommandMCSValue(PSCommandDelegate delegate, byte operation, byte[] uueid, byte downlinkMCSValue, byte uplinkMCSValue, byte uplinkMCSValueNB)  {
		super(null, COMMAND_TYPE_MCS_VALUES, delegate, operation);
		
		this.downlinkMCSValue = downlinkMCSValue;
		this.uplinkMCSValue = uplinkMCSValue;
		this.uplinkMCSValueNB = uplinkMCSValueNB;
		this.uueid = uueid;
		setUpData();
	}
	
	public PSCommandMCSValue(PSCommandDelegate delegate, byte operation, byte[] uueid) {
		this(delegate, operation, uueid, (byte)-1, (byte)-1, (byte)-1);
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
		
		sb.append(" MCS values for ED: ");
		sb.append(DatatypeConverter.printHexBinary(uueid));
		
		return sb.toString();
	}

	private void setUpData()  {
		// operation byte + 16-byte UUEID
		int buffSize = 17;
		if (isSet()) {
			buffSize += (3*BYTES_FOR_VAL);
		}
		
		ByteBuffer buffer = ByteBuffer
				.allocate(buffSize)
				.order( ByteOrder.LITTLE_ENDIAN );
		
		buffer.put(this.operation)
			  .put(this.uueid);
		
		if (isSet()) {
			// Values go out in downlink, uplink, uplink NB order, matching the constructor
			// arguments.
			buffer.put(this.downlinkMCSValue)
		  		  .put(this.uplinkMCSValue)
		  		  .put(this.uplinkMCSValueNB);
		}
		
		this.data = buffer.array();
	}


	public byte getDownlinkMCSValue() {
		return downlinkMCSValue;
	}

	public byte getUplinkMCSValue() {
		return uplinkMCSValue;
	}
	
	public byte getUplinkMCSValueNB() {
		return uplinkMCSValueNB;
	}

	public byte[] getUueid() {
		return uueid;
	}
		
}
