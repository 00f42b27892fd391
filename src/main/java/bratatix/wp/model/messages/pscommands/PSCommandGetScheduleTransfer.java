/*
 * Wraps one device identifier as the whole payload of a schedule-transfer command; the raw array
 * is kept for the hex content text and the getter.
 */
package bratatix.wp.model.messages.pscommands;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import bratatix.utils.DatatypeConverter;
import bratatix.wp.psconnection.PSConstants;

public class PSCommandGetScheduleTransfer extends PSCommand {
	private byte [] deviceUuid;
	
	public PSCommandGetScheduleTransfer(PSCommandDelegate delegate, byte[] deviceUuid) {
		super(new byte[0], COMMAND_TYPE_GET_SCHEDULE_TRANSFER, delegate);
		this.deviceUuid = deviceUuid;
		setUpData();
	}

	private void setUpData() {
		// The buffer is sized by the UUID constant, not the array: a longer id makes put throw
		// BufferOverflowException, a shorter one leaves trailing zeros.
		int buffLen = PSConstants.BYTES_FOR_UUID;
		ByteBuffer buffer = ByteBuffer.allocate(buffLen).order(ByteOrder.LITTLE_ENDIAN);
		buffer.put(this.deviceUuid);
		data = buffer.array();
	}

	@Override
	public String getContentString() {
		return DatatypeConverter.printHexBinary(this.deviceUuid);
	}

	@Override
	public String getTypeString() {
		return "Set Schedule Transfer";
	}

	public byte[] getDeviceUuid() {
		return deviceUuid;
	}

}
