// Stand-in for the base-station device (not the device's firmware): one simulated end device (ED) behind the
// stand-in BS, with the per-device state that the ED commands read and set, and the uplink payloads it sends.
package standin;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bratatix.utils.DatatypeConverter;
import bratatix.wp.app.core.UUApplicationConstants;
import bratatix.wp.demo.model.PhySample;
import bratatix.wp.psconnection.PSConstants;

public class EndDevice {
    public static final int UNKNOWN = 0, REGISTERING = 1, CONNECTED = 2, DISCONNECTED = 3;

    public final byte[] uueid = new byte[PSConstants.BYTES_FOR_UUID];
    public final int index;
    public volatile int status = CONNECTED;
    public long joinTime = System.currentTimeMillis() / 1000, connTime = joinTime, lastActivity = joinTime;
    public long ulUnack, ulAck, downlinks, packets;
    public int mcsDl = 1, mcsUl = 2, mcsUlNb = 0;          // current MCS values (cmd 35)
    public int mcsDlFlags = 0x0F, mcsUlFlags = 0xFF;        // allowed MCS flags (cmd 34)
    public int raSlots = 0, raSlotsSlow = 0;                // RA slots (cmd 36), 0,0 = default
    public int stFlag = 0, stInterval = 0, stWindow = 0;    // schedule transfer (cmds 18/19)
    public final byte[] firmware = {2, 1, 0, 7};

    /** IMSI-like UUEID: the tool keys devices by the last 15 hex digits, e.g. ...0010100000000001 -> 010100000000001. */
    public EndDevice(int index) {
        this.index = index;
        ByteBuffer.wrap(uueid).putLong(8, 0x0010100000000001L + index);
    }

    public boolean is(byte[] id) {
        return Arrays.equals(uueid, id);
    }

    public int rssi(double t) {
        return (int) Math.round(-72 - 9 * index + 6 * Math.sin(t / 20 + index));
    }

    /**
     * Hook for every unicast downlink payload addressed to this device: returns the payloads this device
     * sends back as uplinks (none by default). A device kind with its own application protocol (e.g. an AMI FAN
     * meter, AmiFanDevice) overrides this and calls super for what it does not handle.
     */
    public List<byte[]> onDownlink(int endpoint, byte[] payload) {
        List<byte[]> replies = new ArrayList<>();
        if (payload.length >= 2 && payload[0] == 0x14 && payload[1] == 0x00) {
            replies.add(payload.clone()); // capacity-test sample (model/capacity/UplinkCapacitySample): echoed back
        } else if (payload.length > 1 && (payload[0] & 0xFF) == 0xFD) {
            String at = new String(payload, 1, payload.length - 1).trim();
            String answer = at.equals("AT+UUEID?") ? "+UUEID: " + hex(uueid) + "\r\nOK" : at.startsWith("AT") ? "OK" : "ERROR";
            byte[] text = answer.getBytes();
            byte[] up = new byte[text.length + 1];
            up[0] = (byte) 0xFD;
            System.arraycopy(text, 0, up, 1, text.length);
            replies.add(up);
        }
        return replies;
    }

    /** The periodic uplink payload of the given kind (phy, temp, adc, counter) at time t seconds, or null. */
    public byte[] sample(String kind, double t) {
        double p = t / 30 + index;
        switch (kind) {
            case "phy": // demo/controller/PhyStatisticsViewController: 13 bytes LE
                return ByteBuffer.allocate(PhySample.RSSI_SAMPLE_LENGTH).order(ByteOrder.LITTLE_ENDIAN).put(UUApplicationConstants.APP_MESSAGE_TYPE_PHY_STATISTICS).putShort((short) packets)
                        .putShort((short) Math.round(-68 - 7 * index + 5 * Math.cos(p)))
                        .putShort((short) Math.round(3600 - 20 * index + 40 * Math.sin(p / 7)))
                        .putShort((short) Math.round(21 + 2 * index + 3 * Math.sin(p / 2)))
                        .putInt((int) (System.currentTimeMillis() / 1000)).array();
            case "temp": // demo/controller/TemperatureViewController: 0x01, temperature 1/100 degC i16 LE, humidity i8
                return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).put(UUApplicationConstants.APP_MESSAGE_TYPE_TEMP_HUM_SAMPLE)
                        .putShort((short) Math.round(2000 + 150 * index + 250 * Math.sin(p)))
                        .put((byte) Math.round(45 + 5 * index + 10 * Math.sin(p / 3))).array();
            case "adc": // demo/model/ADCGyroSample: 0x13 0x00 then 7 values, big-endian
                return ByteBuffer.allocate(16).order(ByteOrder.BIG_ENDIAN).put(UUApplicationConstants.APP_MESSAGE_TYPE_ADCGYRO).put((byte) 0)
                        .putShort((short) Math.round(20000 + 8000 * Math.sin(p))).putShort((short) Math.round(6000 * Math.sin(p / 2)))
                        .putShort((short) Math.round(-4000 * Math.cos(p / 2))).putShort((short) Math.round(30000 + 5000 * Math.cos(p)))
                        .putShort((short) Math.round(300 * Math.sin(2 * p))).putShort((short) Math.round(200 * Math.cos(3 * p)))
                        .putShort((short) Math.round(100 * Math.sin(p / 5))).array();
            case "counter":
                return ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0x02).putInt((int) packets).array();
            default:
                return null;
        }
    }

    public static String hex(byte[] b) {
        return DatatypeConverter.printHexBinary(b);
    }
}
