// Stand-in for the base-station device (not the device's firmware): answers every command (type 0x04)
// with the response (0x84) its type expects, from the state kept here.
package standin;

import static bratatix.wp.model.messages.pscommands.PSCommand.*;
import static bratatix.wp.model.messages.pscommands.PSCommandWithOperations.PARAMETER_SET;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import bratatix.wp.admin.model.fpga.AdminFPGARegisterFactory;
import bratatix.wp.model.bsparameters.BSParameter;
import bratatix.wp.model.bsparameters.BSParameterFactory;
import bratatix.wp.model.devices.UUSIB0;
import bratatix.wp.model.devices.MulticastGroup;
import bratatix.wp.model.devices.UUSIB1;
import bratatix.wp.model.firmwareupgrade.FirmwareUpgradeStatus;
import bratatix.wp.model.fpga.FPGARegister;
import bratatix.wp.model.messages.PSMulticastNotification;
import bratatix.wp.model.messages.pscommands.PSCommandFPGAReadRegisters;
import bratatix.wp.model.messages.pscommands.PSCommandRunMode;
import bratatix.wp.model.messages.pscommands.PSCommandSetScheduleTransfer;
import bratatix.wp.psconnection.PSConstants;
import standin.BaseStationStandIn.Link;
import standin.BaseStationStandIn.Out;

class Commands {
    static final String TEST_MODES = "{\"test_modes\":[{\"category\":\"RF\",\"tests\":["
            + "{\"name\":\"CW tone\",\"run_mode\":2,\"sub_mode\":0},{\"name\":\"Modulated carrier\",\"run_mode\":2,\"sub_mode\":1}]},"
            + "{\"category\":\"PHY\",\"tests\":[{\"name\":\"DL PER\",\"run_mode\":3,\"sub_mode\":0},"
            + "{\"name\":\"UL PER\",\"run_mode\":3,\"sub_mode\":1}]}]}";

    private final BaseStationStandIn bs;
    final Map<String, Integer> params = new TreeMap<>();
    final Map<String, String> strings = new TreeMap<>(Map.of("TEST_MODES", TEST_MODES));
    final TreeSet<Integer> blacklist = new TreeSet<>();
    final TreeMap<Integer, Map<String, byte[]>> groups = new TreeMap<>();   // group id -> members by hex UUEID
    final TreeMap<Integer, Integer> fpga = new TreeMap<>();
    final TreeMap<Integer, byte[]> sdr = new TreeMap<>();
    final Map<String, byte[]> files = new TreeMap<>();
    byte[] sib = new UUSIB0((short) 1, (short) 0, (short) 2, (short) 6,
            new UUSIB1((short) 8400, (short) 10, (short) 5, (short) 0, new short[0])).getData();
    volatile int runMode = 1, subMode = 0, dlChannel = 8406;
    String defaults = "";
    private ScheduledFuture<?> scan;
    private final List<Runnable> after = new ArrayList<>();

    Commands(BaseStationStandIn bs) {
        this.bs = bs;
        try {
            for (BSParameter p : new BSParameterFactory().loadBSParameters(BSParameterFactory.KEY_BS_PARAMETERS))
                params.put(p.getName(), p.getDefaultValue().intValue());
        } catch (Throwable e) { /* no parameter list: names are learnt from the tool */ }
        try {
            for (FPGARegister r : new AdminFPGARegisterFactory().loadRegisters()) fpga.put(r.getIndex(), r.getAs32Bit());
        } catch (Throwable e) { /* no register list */ }
        for (int i = 0; fpga.isEmpty() && i < 8; i++) fpga.put(i, 0);
    }

    /** Command body after the message header: cmdId:u16, cmdType:u16, data. Answered once, then follow-ups. */
    synchronized void handle(Link l, ByteBuffer in) {
        int cmdId = in.getShort() & 0xFFFF, type = in.getShort();
        Out r = new Out();
        int status;
        after.clear();
        try {
            status = exec(l, type, in, r);
        } catch (RuntimeException e) {
            bs.say("command " + type + " malformed: " + e);
            status = 1;
            r = new Out();
            after.clear();
        }
        bs.say("command " + type + " id " + cmdId + " -> status " + status);
        l.send(PSMESSAGE_TYPE_COMMAND_RESP, new Out().u16(cmdId).u16(type).u8(status).put(r.bytes()).bytes());
        after.forEach(Runnable::run);
    }

    private int exec(Link l, int type, ByteBuffer in, Out r) {
        EndDevice d;
        switch (type) {
            case COMMAND_TYPE_SET_BASE_CHANNEL: {
                int ch = in.getShort();
                if (!(ch >= 4000 && ch <= 5100 || ch >= 8000 && ch <= 10200)) return 1;
                dlChannel = ch;
                after.add(() -> bs.logLines(l, "> base channel " + ch + ": restarting, end devices rejoin"));
                after.add(bs::rejoin);
                return 0;
            }
            case COMMAND_TYPE_READ_MULTICAST_GROUPS:
                writeGroups(r.u16(groups.size()), groups, false);
                return 0;
            case COMMAND_TYPE_ADD_DEVICES_MULTICAST_GROUPS:
            case COMMAND_TYPE_REMOVE_DEVICES_MULTICAST_GROUPS:
            case COMMAND_TYPE_SET_MULTICAST_GROUPS: {
                Map<Integer, Map<String, byte[]>> change = readGroups(in);
                if (type == COMMAND_TYPE_SET_MULTICAST_GROUPS) groups.clear();
                for (Map.Entry<Integer, Map<String, byte[]>> g : change.entrySet()) {
                    Map<String, byte[]> members = groups.computeIfAbsent(g.getKey(), k -> new TreeMap<>());
                    if (type == COMMAND_TYPE_REMOVE_DEVICES_MULTICAST_GROUPS) members.keySet().removeAll(g.getValue().keySet());
                    else members.putAll(g.getValue());
                }
                boolean full = type == COMMAND_TYPE_SET_MULTICAST_GROUPS;
                after.add(() -> notifyGroups(full ? groups : change, full, type == COMMAND_TYPE_REMOVE_DEVICES_MULTICAST_GROUPS));
                return 0;
            }
            case COMMAND_TYPE_BLACKLIST_CHANNEL:
            case COMMAND_TYPE_REMOVE_CHANNEL_BLACKLIST:
            case COMMAND_TYPE_SET_BLACKLISTED_CHANNELS: {
                List<Integer> chs = new ArrayList<>();
                for (int n = in.getShort() & 0xFFFF; n > 0; n--) chs.add((int) in.getShort());
                if (type == COMMAND_TYPE_SET_BLACKLISTED_CHANNELS) blacklist.clear();
                if (type == COMMAND_TYPE_REMOVE_CHANNEL_BLACKLIST) blacklist.removeAll(chs);
                else blacklist.addAll(chs);
                return 0;
            }
            case COMMAND_TYPE_READ_BLACKLISTED_CHANNELS:
                r.u16(blacklist.size());
                blacklist.forEach(r::u16);
                return 0;
            case COMMAND_TYPE_FPGA_SET_REGISTER: {
                int idx = in.get() & 0xFF, v = in.getInt();
                fpga.put(idx, v);
                r.u8(idx).i32(v);
                return 0;
            }
            case COMMAND_TYPE_FPGA_READ_REGISTER: {
                int idx = in.get() & 0xFF;
                r.u8(idx);
                if (idx == PSCommandFPGAReadRegisters.READ_ALL_REGISTERS) fpga.values().forEach(v -> r.i32(Integer.reverseBytes(v))); // all registers: big-endian
                else r.i32(fpga.getOrDefault(idx, 0));
                return 0;
            }
            case COMMAND_TYPE_SET_SIB:
                sib = rest(in);
                return 0;
            case COMMAND_TYPE_READ_SIB:
                r.put(sib);
                return 0;
            case COMMAND_TYPE_SET_SDR_PARAMETER:
                sdr.put(in.getShort() & 0xFFFF, rest(in));
                return 0;
            case COMMAND_TYPE_PARAMETER: {
                String name = name32(in);
                in.getShort();
                if (in.get() == PARAMETER_SET) params.put(name, in.getInt());
                r.i32(params.computeIfAbsent(name, k -> 0));
                return 0;
            }
            case COMMAND_TYPE_STRING_PARAMETER: {
                String name = name32(in);
                int op = in.get();
                byte[] content = new byte[in.getShort() & 0xFFFF];
                in.get(content);
                if (op == PARAMETER_SET) strings.put(name, new String(content, StandardCharsets.UTF_8));
                if (!strings.containsKey(name)) return 1;
                byte[] v = strings.get(name).getBytes(StandardCharsets.UTF_8);
                r.u16(v.length).put(v);
                return 0;
            }
            case COMMAND_TYPE_AT_COMMAND: {
                byte[] text = new byte[in.getShort() & 0xFFFF];
                in.get(text);
                String at = new String(text, StandardCharsets.ISO_8859_1).trim(), answer = at(at);
                r.u16(answer.length()).put(answer.getBytes(StandardCharsets.ISO_8859_1));
                after.add(() -> bs.logLines(l, ("> " + at + "\n" + answer).split("\n")));
                return answer.endsWith("ERROR") ? 1 : 0;
            }
            case COMMAND_TYPE_SET_SCHEDULE_TRANSFER:
                if ((d = device(in)) == null) return 1;
                d.stFlag = in.get();
                d.stInterval = d.stFlag == PSCommandSetScheduleTransfer.FLAG_SET ? in.getShort() & 0xFFFF : 0;
                d.stWindow = d.stFlag == PSCommandSetScheduleTransfer.FLAG_SET ? in.getShort() & 0xFFFF : 0;
                return 0;
            case COMMAND_TYPE_GET_SCHEDULE_TRANSFER:
                if ((d = device(in)) == null) return 1;
                r.put(d.uueid).u8(d.stFlag);
                if (d.stFlag == PSCommandSetScheduleTransfer.FLAG_SET) r.u16(d.stInterval).u16(d.stWindow);
                return 0;
            case COMMAND_TYPE_RUN_MODE: {
                if (in.get() == PARAMETER_SET) runMode(l, in.getShort() & 0xFFFF, in.getShort() & 0xFFFF);
                r.u16(runMode).u16(subMode);
                return 0;
            }
            case COMMAND_TYPE_SAVE_CURRENT_STATE_AS_DEFAULT:
                defaults = "params=" + params + " dl=" + dlChannel + " blacklist=" + blacklist + " sib=" + EndDevice.hex(sib);
                after.add(() -> bs.logLines(l, "> current settings saved as default"));
                return 0;
            case COMMAND_TYPE_SET_FREQ_SCAN:
                return frequencyScan(l, in.getShort(), in.getShort(), in.getShort(), in.getShort(), in.getShort());
            case COMMAND_TYPE_BS_FIRMWARE_UPGRADE: {
                in.getInt();
                ByteBuffer f = in.slice().order(ByteOrder.LITTLE_ENDIAN);
                boolean valid = f.remaining() >= 12 && f.getInt(0) > 4 && f.getInt(0) < 65536 && f.getInt(4) > 0;
                if (valid) {
                    byte[] v = new byte[4];
                    f.position(8);
                    f.get(v);
                    bs.version = v;
                    after.add(() -> bs.broadcast(PSMESSAGE_TYPE_DEVICE_STATUS, bs.bsStatus()));
                }
                r.i32(valid ? FirmwareUpgradeStatus.BS_FIRMWARE_STATUS_OK : FirmwareUpgradeStatus.BS_FIRMWARE_STATUS_INVALID_FILE);
                return 0;
            }
            case COMMAND_TYPE_PING_REQUEST: {
                if ((d = device(in)) == null || d.status != EndDevice.CONNECTED) return 1;
                int size = in.getShort() & 0xFFFF, pingId = in.getInt(), rtt = 120 + 15 * d.index + size / 4;
                EndDevice e = d;
                byte[] pong = new Out().i32(24).i32(10).i32(1).put(d.uueid).i32(pingId)
                        .i32((int) (System.currentTimeMillis() / 1000)).u16(size).i32(rtt).bytes();
                after.add(() -> bs.timer.schedule(() -> {
                    e.lastActivity = System.currentTimeMillis() / 1000;
                    l.send(PSMESSAGE_TYPE_PONG, pong);
                }, rtt, TimeUnit.MILLISECONDS));
                return 0;
            }
            case COMMAND_TYPE_MCS_SETTINGS: {
                boolean set = in.get() == PARAMETER_SET;
                if ((d = device(in)) == null) return 1;
                if (set) {
                    d.mcsDlFlags = in.getShort();
                    d.mcsUlFlags = in.getShort();
                }
                r.u16(d.mcsDlFlags).u16(d.mcsUlFlags);
                return 0;
            }
            case COMMAND_TYPE_MCS_VALUES: {
                boolean set = in.get() == PARAMETER_SET;
                if ((d = device(in)) == null) return 1;
                if (set) {
                    d.mcsDl = in.get();
                    d.mcsUl = in.get();
                    d.mcsUlNb = in.get();
                }
                r.u8(d.mcsDl).u8(d.mcsUl).u8(d.mcsUlNb);
                return 0;
            }
            case COMMAND_TYPE_ED_RA_SLOTS: {
                boolean set = in.get() == PARAMETER_SET;
                if ((d = device(in)) == null) return 1;
                if (set) {
                    d.raSlots = in.getShort();
                    d.raSlotsSlow = in.getShort();
                }
                r.u16(d.raSlots).u16(d.raSlotsSlow);
                return 0;
            }
            case COMMAND_TYPE_GET_LOGS:
                r.i32(0);
                after.add(() -> sendLog(l));
                return 0;
            case COMMAND_TYPE_PUT_FILE_EX: {
                byte[] name = new byte[256];
                in.get(name).position(in.position() + 64 + 4);
                int off = in.getInt(), len = in.getInt();
                String file = new String(name, StandardCharsets.ISO_8859_1).replace("\0", "");
                byte[] old = files.getOrDefault(file, new byte[0]), now = Arrays.copyOf(old, Math.max(old.length, off + len));
                in.get(now, off, len);
                files.put(file, now);
                bs.say("put file " + file + ": " + now.length + " bytes held");
                return 0;
            }
            case COMMAND_TYPE_GET_DL_EARFCN:
                r.i32(dlChannel);
                return 0;
            case COMMAND_TYPE_GET_UL_EARFCN:
                r.i32(dlChannel); // TDD: the uplink uses the base channel too
                return 0;
            default:
                return 1;
        }
    }

    private void runMode(Link l, int mode, int sub) {
        runMode = mode;
        subMode = sub;
        if (scan != null && !scan.isDone() && mode == PSCommandRunMode.RUN_MODE_STOP) {
            scan.cancel(false);
            scan = null;
            after.add(() -> bs.logLines(l, "> frequency scan stopped"));
        }
        String what = mode == PSCommandRunMode.RUN_MODE_STOP ? "protocol stack stopped" : mode == PSCommandRunMode.RUN_MODE_START ? "protocol stack started" : "test mode " + testName(mode, sub)
                + " (run_mode " + mode + ", sub_mode " + sub + ") running";
        after.add(() -> bs.logLines(l, "> " + what));
        after.add(() -> bs.broadcast(PSMESSAGE_TYPE_DEVICE_STATUS, bs.bsStatus()));
    }

    private String testName(int mode, int sub) {
        String modes = strings.getOrDefault("TEST_MODES", "");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"name\"\\s*:\\s*\"([^\"]*)\"\\s*,\\s*\"run_mode\"\\s*:\\s*"
                + mode + "\\s*,\\s*\"sub_mode\"\\s*:\\s*" + sub + "\\D").matcher(modes);
        return m.find() ? "'" + m.group(1) + "'" : "";
    }

    /** AT command text -> reply, from the BS state. */
    private String at(String at) {
        String c = at.toUpperCase(Locale.ROOT);
        String v = (bs.version[0] & 0xFF) + "." + (bs.version[1] & 0xFF) + "." + (bs.version[2] & 0xFF) + "." + (bs.version[3] & 0xFF);
        if (c.equals("AT")) return "OK";
        if (c.equals("ATI")) return "Bratatix base station stand-in " + v + "\nOK";
        if (c.equals("AT+ID?")) return "+ID: " + EndDevice.hex(bs.id) + "\nOK";
        if (c.equals("AT+EARFCN?")) return "+EARFCN: " + dlChannel + "," + dlChannel + "\nOK";
        if (c.equals("AT+RUNMODE?")) return "+RUNMODE: " + runMode + "," + subMode + "\nOK";
        if (c.equals("AT+DEVICES?")) {
            StringBuilder s = new StringBuilder("+DEVICES: " + bs.devices.size());
            for (EndDevice d : bs.devices) s.append("\n").append(EndDevice.hex(d.uueid)).append(",").append(d.status);
            return s + "\nOK";
        }
        if (c.startsWith("AT+PARAM=") && c.endsWith("?")) {
            Integer p = params.get(at.substring(9, at.length() - 1));
            return p == null ? "ERROR" : "+PARAM: " + p + "\nOK";
        }
        return "ERROR";
    }

    /** Frequency scan: one JSON message per channel, cumulative, from start to stop by step. */
    private int frequencyScan(Link l, int start, int stop, int step, int windowMs, int windows) {
        if (step <= 0 || stop < start) return 1;
        if (scan != null) scan.cancel(false);
        int n = (stop - start) / step + 1;
        long period = Math.max(50, Math.min(1000, (long) windowMs * (windows & 0xFFFF) / n));
        List<int[]> samples = new ArrayList<>();
        after.add(() -> scan = bs.timer.scheduleAtFixedRate(() -> {
            int ch = start + samples.size() * step;
            double peak = 65 * Math.exp(-Math.pow((ch - dlChannel) / 4.0, 2)) + 20 * Math.exp(-Math.pow((ch - 8450) / 8.0, 2));
            int avg = (int) Math.round(-112 + peak + 3 * Math.sin(ch));
            samples.add(new int[]{ch, avg - 4, avg + 4, avg});
            l.send(PSMESSAGE_TYPE_JSON, json("{\"frequency_scan\":{\"samples\":{\"warfcn\":" + column(samples, 0)
                    + ",\"rssiMin\":" + column(samples, 1) + ",\"rssiMax\":" + column(samples, 2) + ",\"rssiAvg\":"
                    + column(samples, 3) + "},\"total\":" + n + ",\"current\":" + samples.size() + "}}"));
            if (samples.size() == n) throw new IllegalStateException("scan finished"); // ends the repetition
        }, period, period, TimeUnit.MILLISECONDS));
        return 0;
    }

    private static String column(List<int[]> samples, int k) {
        StringJoiner j = new StringJoiner(",", "[", "]");
        for (int[] s : samples) j.add(Integer.toString(s[k]));
        return j.toString();
    }

    static byte[] json(String text) {
        byte[] t = text.getBytes(StandardCharsets.UTF_8);
        return new Out().i32(4).i32(t.length).i32(1).put(t).bytes();
    }

    /** Log download: the BS log comes back as JSON "file" fragments (base64url). */
    private void sendLog(Link l) {
        byte[] text = String.join("\n", new ArrayList<>(bs.log)).getBytes(StandardCharsets.UTF_8);
        for (int off = 0; off < text.length; off += 4096) {
            String part = Base64.getUrlEncoder().encodeToString(Arrays.copyOfRange(text, off, Math.min(text.length, off + 4096)));
            l.send(PSMESSAGE_TYPE_JSON, json("{\"file\":{\"filename\":\"standin_bs.log\",\"fragment_offset\":" + off
                    + ",\"content\":\"" + part + "\"}}"));
        }
    }

    private Map<Integer, Map<String, byte[]>> readGroups(ByteBuffer in) {
        Map<Integer, Map<String, byte[]>> change = new TreeMap<>();
        for (int g = in.getShort() & 0xFFFF; g > 0; g--) {
            Map<String, byte[]> members = change.computeIfAbsent(in.getShort() & 0xFFFF, k -> new TreeMap<>());
            for (int n = in.getShort() & 0xFFFF; n > 0; n--) {
                byte[] id = new byte[PSConstants.BYTES_FOR_UUID];
                in.get(id);
                members.put(EndDevice.hex(id), id);
            }
        }
        return change;
    }

    /** Groups: id, count, members with status (2 joined if the ED is connected, else 1 joining; 4 left). */
    private Out writeGroups(Out r, Map<Integer, Map<String, byte[]>> of, boolean left) {
        for (Map.Entry<Integer, Map<String, byte[]>> g : of.entrySet()) {
            r.u16(g.getKey()).u16(g.getValue().size());
            for (byte[] id : g.getValue().values()) {
                EndDevice d = bs.device(id);
                r.put(id).u8(left ? MulticastGroup.MCG_STATUS_LEFT
                        : d != null && d.status == EndDevice.CONNECTED ? MulticastGroup.MCG_STATUS_JOINED : MulticastGroup.MCG_STATUS_JOINING);
            }
        }
        return r;
    }

    /** 0x0C: a full update of all groups (set), or a partial one of the members added or removed (left). */
    private void notifyGroups(Map<Integer, Map<String, byte[]>> of, boolean full, boolean left) {
        byte[] body = writeGroups(new Out().u16(Math.min(255, of.size())).u8(full ? PSMulticastNotification.NOTIFICATION_TYPE_FULL_UPDATE : PSMulticastNotification.NOTIFICATION_TYPE_PARTIAL_UPDATE), of, left).bytes();
        bs.broadcast(PSMESSAGE_TYPE_MULTICAST_NOTIFICATION, new Out().i32(4).i32(body.length).i32(1).put(body).bytes());
    }

    private EndDevice device(ByteBuffer in) {
        byte[] id = new byte[PSConstants.BYTES_FOR_UUID];
        in.get(id);
        return bs.device(id);
    }

    private static String name32(ByteBuffer in) {
        byte[] b = new byte[32];
        in.get(b);
        return new String(b, StandardCharsets.ISO_8859_1).replace("\0", "").trim();
    }

    private static byte[] rest(ByteBuffer in) {
        byte[] b = new byte[in.remaining()];
        in.get(b);
        return b;
    }
}
