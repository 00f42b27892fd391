/*
 * RA-slot command (type 36) for one end device. The data is the operation byte and the 16-byte
 * UUEID; a set operation adds two little-endian shorts holding the RA slot count and the slow-MCS
 * slot count. The get constructor passes RA_NO_VALUE for both counts, and isSet from the parent
 * decides which layout is written.
 */
package bratatix.wp.model.messages.pscommands;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import bratatix.utils.DatatypeConverter;

/**
 * Type 36. Set/Get RA slots and RA slots for devices with slow MCS values
 */
public class PSCommandEDRASlots extends PSCommandWithOperations {

    public static final int BYTES_FOR_VAL = 2;

    /**
     * Declared bounds and special values for slot counts; nothing in this class checks the counts
     * against them.
     */
    public static final short RA_MIN_VALUE = 1;
    public static final short RA_MAX_VALUE = 15;
    public static final short RA_NO_VALUE = 0;
    public static final short RA_TAKE_ALL_SLOTS = -1;

    protected byte[] uueid;
    private short numRaSlots;
    private short numRaSlotsSlowMcs;

    public PSCommandEDRASlots(PSCommandDelegate delegate, byte operation, byte[] uueid, short raSlots, short raSlotsSlowMcs) {
        super(null, COMMAND_TYPE_ED_RA_SLOTS, delegate, operation);
        this.numRaSlots = raSlots;
        this.numRaSlotsSlowMcs = raSlotsSlowMcs;
        this.uueid = uueid;
        setUpData();
    }

    public PSCommandEDRASlots(PSCommandDelegate delegate, byte operation, byte[] uueid){
        this(delegate, operation, uueid, RA_NO_VALUE, RA_NO_VALUE);
    }

    private void setUpData() {

        // Assumes a 16-byte UUEID. A set operation makes the data 21 bytes; for example, 5 slots
        // and 3 slow-MCS slots end the data with 05 00 03 00.
        int buffSize = 17; // operation (1 byte) + UUEID (16 bytes)

        if (isSet()) {
            buffSize += (BYTES_FOR_VAL * 2);
        }

        ByteBuffer buffer = ByteBuffer.allocate(buffSize).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(operation).put(uueid);

        if (isSet()) {
            buffer.putShort(numRaSlots).putShort(numRaSlotsSlowMcs);
        }

        this.data = buffer.array();

    }

    /**
     * The text reads "Set" or "Get" from the same isSet test that chose the data layout, followed
     * by the UUEID in hex.
     */
    @Override
    public String getContentString() {
        StringBuilder sb = new StringBuilder();
        if (isSet()) {
            sb.append("Set");
        } else {
            sb.append("Get");
        }
        sb.append(" RA slots for ED: ");
        sb.append(DatatypeConverter.printHexBinary(uueid));

        return sb.toString();
    }

    public short getNumRaSlots() {
        return numRaSlots;
    }

    public short getNumRaSlotsSlowMcs() {
        return numRaSlotsSlowMcs;
    }

}
