/*
 * Builds a get-or-set command for one named base-station parameter: padded name, 2-byte index,
 * operation byte, then a value that is either exactly 4 bytes or absent. The second constructor
 * copies name, UI name, value and index out of a BSParameter. Display text appends the UI name to
 * the inherited type string and shows the value as an unsigned number.
 */
package bratatix.wp.model.messages.pscommands;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import bratatix.wp.model.bsparameters.BSParameter;

public class PSCommandParameter extends PSCommandWithOperations {

	public static final int BYTES_FOR_VALUE = 4;
	public static final int BYTES_FOR_INDEX = 2;

	protected byte[] value;
	protected String name;
	protected String uiName;

	protected int index;

	public PSCommandParameter(PSCommandDelegate delegate, String name, String uiName, byte operation, byte[] value,
			int index) {
		super(null, COMMAND_TYPE_PARAMETER, delegate, operation);
		this.name = name;
		this.uiName = uiName;
		this.value = value;
		this.index = index;
		// A null value is replaced by an empty array, so the payload stops after the operation
		// byte; any non-null value must be exactly 4 bytes.
		if (this.value == null) {
			this.value = new byte[0];
		} else if (value != null && value.length != BYTES_FOR_VALUE) {
			throw new IllegalArgumentException();
		}
		setUpData();
	}

	public PSCommandParameter(PSCommandDelegate delegate, BSParameter parameter, byte operation) {
		this(delegate, parameter.getName(), parameter.getUiName(), operation, parameter.getValueInBytes(),
				parameter.getIndex());
	}

	private void setUpData() {
		// padded name + index + operation byte, followed by the value
		ByteBuffer buffer = ByteBuffer
				.allocate(35 + this.value.length)
				.order(ByteOrder.LITTLE_ENDIAN);
		buffer.put(getStringBytesWithPadding(name)).putShort((short) this.index).put(this.operation).put(this.value);
		this.data = buffer.array();
	}

	@Override
	public String getTypeString() {
		String str = super.getTypeString();
		str = str.concat(" ").concat(uiName);
		return str;
	}

	@Override
	public String getContentString() {
		String str = "";

		if (this.value != null) {
			// An empty value makes getInt throw BufferUnderflowException, which is caught, leaving
			// an empty string.
			try {
				int intVal = ByteBuffer.wrap(this.value).order(ByteOrder.LITTLE_ENDIAN).getInt();
				// Masking reads the int as unsigned, e.g. bytes FF FF FF FF give 4294967295 rather
				// than -1.
				str = Long.toString(0x00000000ffffffffL & intVal);
			} catch (Exception e) {
			}
		}
		return str;
	}

	public byte[] getValue() {
		return this.value;
	}

	public Long getLongValue() {
		if (this.value != null) {
			// Unlike the content string this is signed, so FF FF FF FF gives -1; an empty value
			// throws BufferUnderflowException here.
			int intVal = ByteBuffer.wrap(this.value).order(ByteOrder.LITTLE_ENDIAN).getInt();
			return (long) intVal;
		}
		return null;
	}
}
