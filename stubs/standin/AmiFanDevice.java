// Stand-in for a FAN end device (an AMI meter's radio), not its firmware: answers the AMI downlinks
// (first byte 0x14, then the AMI id; layouts in bratatix.wp.ami.model) with the AMI message each request implies,
// computed from the state it keeps: meter details, a meter clock, FAN/HAN parameters, XAN logs and DLMS objects.
package standin;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

import bratatix.utils.DatatypeConverter;
import bratatix.wp.ami.model.AMIMessage;
import bratatix.wp.ami.model.AmiFanParameters;
import bratatix.wp.ami.model.AmiGet;
import bratatix.wp.ami.model.AmiHanParameters;
import bratatix.wp.ami.model.AmiMessageFactory;
import bratatix.wp.ami.model.DLMSObis;

public class AmiFanDevice extends EndDevice {
    /** DLMS clock (class 8, OBIS 0.0.1.0.0.255, attribute 2): read from the meter clock. */
    static final String CLOCK = key(8, new byte[]{0, 0, 1, 0, 0, (byte) 0xFF}, 2);
    static final int EVENT_CLOCK_SET = 5; // DLMS standard event "clock adjusted (new date/time)"
    static final int SUCCESS = 0, READ_WRITE_DENIED = 3, OBJECT_UNDEFINED = 4;

    public long networkTimeOffset = 0;    // the FAN's network clock minus real time, seconds
    long meterTimeOffset = -5400;         // the meter clock has drifted 90 minutes behind until set
    int opt = 1, pollPeriod = 900, connectPeriod = 3600, toleranceSec = 5, initialDelay = 10;
    long setTimePeriod = 86400;
    int qos = 2;
    short[] hanRequest = {1, 2, 3, 4};
    final long[][] xanLog = new long[2][6];   // [FAN, HAN][to, from, toBytes, fromBytes, blockedFrames, hdlcErrors]
    final Map<String, byte[]> objects = new HashMap<>();

    public AmiFanDevice(int index) {
        super(index);
        objects.put(key(1, new byte[]{0, 0, 96, 1, 0, (byte) 0xFF}, 2), axdrString("SN" + (100001 + index)));
        objects.put(key(3, new byte[]{1, 0, 1, 8, 0, (byte) 0xFF}, 2), new byte[]{6, 0, 1, (byte) 0xE2, 0x40});
    }

    @Override
    public synchronized List<byte[]> onDownlink(int endpoint, byte[] p) {
        if (p.length < 2 || p[0] != AMIMessage.APP_ID || p[1] == AMIMessage.AmiMeterKeys) return super.onDownlink(endpoint, p);
        count(0, 0, p.length);
        int id = p[1] & 0xFF;
        boolean toMeter = (id >= 0x02 && id <= 0x07) || id == 0x20 || id == 0x41;
        if (toMeter) count(1, 0, p.length);
        byte[] reply = answer(p);
        List<byte[]> replies = new ArrayList<>();
        if (reply != null) {
            if (toMeter) count(1, 1, reply.length);
            count(0, 1, reply.length);
            replies.add(reply);
        }
        return replies;
    }

    private byte[] answer(byte[] p) {
        ByteBuffer in = ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN);
        in.position(2);
        switch (p[1]) {
            case AMIMessage.AmiGet:
            case AMIMessage.AmiGlobalGet: {
                AmiGet get = (AmiGet) AmiMessageFactory.createAmiMessage(p);
                DLMSObis o = get.getObisCode(); // read by A..F: its payload is the whole frame
                String key = key(get.getClassId(), new byte[]{o.getA(), o.getB(), o.getC(), o.getD(), o.getE(), o.getF()}, get.getAttributeId());
                byte[] value = key.equals(CLOCK) ? clockAxdr() : objects.get(key);
                return response(AMIMessage.JSON_AmiGetResponse, get.getRequestId(), value == null ? OBJECT_UNDEFINED : SUCCESS, value);
            }
            case AMIMessage.AmiSet:
            case AMIMessage.AmiGlobalSet: { // AmiSet has no getters: reqId u8, classId u16, OBIS[6], attr u8, axdr
                int reqId = in.get() & 0xFF, classId = in.getShort() & 0xFFFF;
                byte[] obis = new byte[6];
                in.get(obis);
                String key = key(classId, obis, in.get() & 0xFF);
                byte[] axdr = new byte[in.remaining()];
                in.get(axdr);
                if (key.equals(CLOCK)) return response(AMIMessage.JSON_AmiSetResponse, reqId, READ_WRITE_DENIED, null);
                objects.put(key, axdr);
                return response(AMIMessage.JSON_AmiSetResponse, reqId, SUCCESS, null);
            }
            case AMIMessage.AmiAction:
            case AMIMessage.AmiGlobalAction:
                return response(AMIMessage.JSON_AmiActionResponse, in.get() & 0xFF, SUCCESS, null);
            case AMIMessage.AmiGetMeterDetails:
                return meterDetails();
            case AMIMessage.AmiGetXanLog: {
                int x = in.get() & 1;
                ByteBuffer b = out(AMIMessage.AmiXanLog, 25);
                for (long v : xanLog[x]) b.putInt((int) v);
                return b.put((byte) x).array();
            }
            case AMIMessage.AmiGetFanParameters:
                return fanParameters();
            case AMIMessage.AmiSetFanParameters: {
                AmiFanParameters f = new AmiFanParameters(p);
                opt = f.getOpt();
                pollPeriod = f.getPollPeriodSec();
                connectPeriod = f.getConnectPeriodSec();
                setTimePeriod = f.getSetTimePeriod();
                toleranceSec = f.getTimeTolerance();
                initialDelay = f.getInitialDelay();
                return null;
            }
            case AMIMessage.AmiGetHanParameters:
                return hanParameters();
            case AMIMessage.AmiSetHanParameters: {
                AmiHanParameters h = new AmiHanParameters(p);
                qos = h.getQos();
                hanRequest = h.getRequest();
                return null;
            }
            case AMIMessage.AmiSetMeterTime: {
                meterTimeOffset = networkTimeOffset;
                return encode(json(AMIMessage.JSON_AmiEvent).with(AMIMessage.JSON_KEY_AMI_TIME, meterTime())
                        .with(AMIMessage.JSON_KEY_VALUE, EVENT_CLOCK_SET));
            }
            default:
                return null;
        }
    }

    long meterTime() {
        return System.currentTimeMillis() / 1000 + meterTimeOffset;
    }

    private void count(int xan, int dir, int bytes) {
        xanLog[xan][dir]++;
        xanLog[xan][2 + dir] += bytes;
    }

    private byte[] meterDetails() {
        byte[] fw = "1.2.3".getBytes();
        ByteBuffer b = out(AMIMessage.AmiMeterDetails, 48 + fw.length);
        b.put(fixed("STANDIN-METER-" + (index + 1), 16)).put(fixed("DIST0001", 8)).put(fixed("CUST" + (1001 + index), 8));
        b.putInt(4032 + index).putInt(-372).put(fixed("EM3PH1", 6)).put((byte) 1).put((byte) 2).put(fw);
        return b.array();
    }

    private byte[] fanParameters() {
        return encode(json(AMIMessage.JSON_AmiFanParameters).with(AMIMessage.JSON_KEY_FAN_PARAM_OPT, opt)
                .with(AMIMessage.JSON_KEY_FAN_PARAM_POLL_PRD, pollPeriod).with(AMIMessage.JSON_KEY_FAN_PARAM_CONNECT_PRD, connectPeriod)
                .with(AMIMessage.JSON_KEY_FAN_PARAM_SET_TIME_PRD, setTimePeriod).with(AMIMessage.JSON_KEY_FAN_PARAM_TIME_TOL, toleranceSec)
                .with(AMIMessage.JSON_KEY_FAN_PARAM_INIT_DELAY, initialDelay));
    }

    private byte[] hanParameters() {
        ByteBuffer r = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        for (short s : hanRequest) r.putShort(s);
        return encode(json(AMIMessage.JSON_AmiHanParameters).with(AMIMessage.JSON_KEY_HAN_QOS, qos)
                .with(AMIMessage.JSON_KEY_HAN_REQUEST, DatatypeConverter.printHexBinary(r.array())));
    }

    private static byte[] response(String type, int reqId, int status, byte[] axdr) {
        Json j = json(type).with(AMIMessage.JSON_KEY_REQ_ID, reqId).with(AMIMessage.JSON_KEY_STATUS, status);
        return encode(axdr == null ? j : j.with(AMIMessage.JSON_KEY_AXDR, DatatypeConverter.printHexBinary(axdr)));
    }

    /** DLMS date-time octet-string of the meter clock, UTC, deviation not specified. */
    private byte[] clockAxdr() {
        ZonedDateTime t = Instant.ofEpochSecond(meterTime()).atZone(ZoneOffset.UTC);
        return ByteBuffer.allocate(14).put((byte) 9).put((byte) 12).putShort((short) t.getYear()).put((byte) t.getMonthValue())
                .put((byte) t.getDayOfMonth()).put((byte) t.getDayOfWeek().getValue()).put((byte) t.getHour())
                .put((byte) t.getMinute()).put((byte) t.getSecond()).put((byte) 0xFF).putShort((short) 0x8000).put((byte) 0).array();
    }

    private static byte[] axdrString(String s) {
        byte[] b = s.getBytes();
        return ByteBuffer.allocate(2 + b.length).put((byte) 9).put((byte) b.length).put(b).array();
    }

    private static byte[] fixed(String s, int n) {
        byte[] b = new byte[n];
        System.arraycopy(s.getBytes(), 0, b, 0, Math.min(n, s.length()));
        return b;
    }

    private static ByteBuffer out(byte id, int size) {
        return ByteBuffer.allocate(2 + size).order(ByteOrder.LITTLE_ENDIAN).put(AMIMessage.APP_ID).put(id);
    }

    static String key(int classId, byte[] obis, int attr) {
        return classId + "/" + DatatypeConverter.printHexBinary(obis) + "/" + attr;
    }

    /** Encoded by the tool's own AMI classes, as the uplink ("in") message of that type. */
    private static byte[] encode(Json j) {
        return AmiMessageFactory.createAmiMessage(j).getPayload();
    }

    private static Json json(String type) {
        return new Json().with(AMIMessage.JSON_KEY_MSG_TYPE, type).with(AMIMessage.JSON_KEY_DIRECTION, AMIMessage.JSON_KEY_DIR_IN);
    }

    @SuppressWarnings("unchecked")
    static class Json extends JSONObject {
        Json with(String k, Object v) {
            put(k, v instanceof Integer ? Long.valueOf((Integer) v) : v);
            return this;
        }
    }
}
