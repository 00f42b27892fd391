/*
 * Encodes a schedule-transfer request for one device as a little-endian payload: the UUID bytes, a
 * flag byte and, only when the flag is FLAG_SET, two 16-bit fields for interval and window. The
 * payload is built once, in the constructor, from the final field values. There are no setters, so
 * the payload stays in step with the getters. getContentString reads the same flag to show either
 * the interval and window or "release".
 */
package bratatix.wp.model.messages.pscommands;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PSCommandSetScheduleTransfer extends PSCommand {

    /**
     * Any flag value other than FLAG_SET is treated as a release: it gets the short payload and
     * the "release" text.
     */
    public static final byte FLAG_RELEASE = 0x00;
    public static final byte FLAG_SET = 0x01;

    private byte[] deviceUuid;
    private byte flag;
    private int interval;
    private int window;

    public PSCommandSetScheduleTransfer(PSCommandDelegate delegate, byte[] deviceUuid, byte flag, int interval, int window){
        super(new byte[0], COMMAND_TYPE_SET_SCHEDULE_TRANSFER, delegate);
        this.deviceUuid = deviceUuid;
        this.flag = flag;
        this.interval = interval;
        this.window = window;
        setUpData();
    }

    private void setUpData(){

        // 17 bytes hold the UUID plus one flag byte, so the UUID must be exactly 16 bytes to fill
        // the buffer; a longer one overflows the buffer and throws.
        int buffLen = 17;

        // Adds two shorts for interval and window, giving 21 bytes in the set case.
        if(this.isSet()){ buffLen += 4; }
        ByteBuffer buffer = ByteBuffer.allocate(buffLen).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(this.deviceUuid).put(this.flag);
        if(this.isSet()){
            // The int is cast to short, so only its low 16 bits are sent; interval 300 is written
            // as 0x2C 0x01, and 70000 would arrive as 4464.
            buffer.putShort((short) this.interval);
            buffer.putShort((short) this.window);
        }
        this.data = buffer.array();
    }

    private boolean isSet(){
        return this.flag == FLAG_SET;
    }

    @Override
    public String getTypeString() {
        return "Set Schedule Transfer";
    }

    @Override
    public String getContentString() {

        if(this.isSet()) {
            StringBuilder str = new StringBuilder("Set interval = ");
            str.append(this.interval).append(", window = ").append(this.window);
            return str.toString();
        } else {
            return "release";
        }
    }

//
// Getter
//

    public byte[] getDeviceUuid() {
        return deviceUuid;
    }

    public byte getFlag() {
        return flag;
    }

    public int getInterval() {
        return interval;
    }

    public int getWindow() {
        return window;
    }

}
