/*
 * Builds a set command for one SDR parameter: the parameter id as a 2-byte short, then a fixed
 * 4-byte value slot, six bytes little-endian. The value bytes come from the parameter itself, and
 * the type string shows its name.
 */
package bratatix.wp.model.messages.pscommands;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import bratatix.wp.model.sdr.SDRParameter;

public class PSCommandSDRSet extends PSCommand {

	private static final int BYTES_FOR_SDR_PARAM_ID = 2;
	private static final int BYTES_FOR_SDR_PARAM_VALUE = 4;

	private SDRParameter sdrParameter;

	public PSCommandSDRSet(PSCommandDelegate delegate, SDRParameter parameter) {
		super(null, COMMAND_TYPE_SET_SDR_PARAMETER, delegate);
		this.sdrParameter = parameter;

		setUpData();
	}

	private void setUpData() {
		byte[] valueData = this.sdrParameter.getValueInBytes();
		ByteBuffer buffer = ByteBuffer
				.allocate(BYTES_FOR_SDR_PARAM_ID + BYTES_FOR_SDR_PARAM_VALUE)
				.order(ByteOrder.LITTLE_ENDIAN);

		// The id is cast to short, so only its low 16 bits are sent.
		buffer.putShort((short) this.sdrParameter.getId());
		// A shorter value leaves trailing zeros in the slot; a longer one is cut to its first four
		// bytes, e.g. 01 02 03 04 05 06 is sent as 01 02 03 04.
		if (valueData.length <= BYTES_FOR_SDR_PARAM_VALUE) {
			buffer.put(valueData);
		} else {
			buffer.put(Arrays.copyOf(valueData, BYTES_FOR_SDR_PARAM_VALUE));
		}

		this.data = buffer.array();
	}

	@Override
	public String getTypeString() {
		return "Set SDR Parameter " + this.sdrParameter.getName();
	}

	@Override
	public String getContentString() {
		return "";
	}

	public SDRParameter getSdrParameter() {
		return sdrParameter;
	}

}
