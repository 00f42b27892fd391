/*
 * Pairs ping commands sent to end devices with the pong replies, in whichever order they arrive.
 * Pings and pongs are kept per device, each in an insertion-ordered map keyed by ping ID. Adding
 * either one looks up its counterpart under the same ID in the other map, links the two both ways
 * if found, and then trims the map to the per-device cap. Devices are resolved through the
 * DevicesController, and a ping or pong whose device is not found is dropped. Synchronization on
 * the manager guards both maps and the ID counter.
 */
package bratatix.wp.controller;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import bratatix.wp.model.devices.UUEndDevice;
import bratatix.wp.model.messages.PSPong;
import bratatix.wp.model.messages.pscommands.PSCommandPingEndDevice;

public class PingManager {
    private static final int DEFAULT_MAX_STORED_PINGS = 1024;
    /**
     * Inner maps are created on first use per device and keep insertion order, so their first
     * entry is the oldest.
     */
    private Map<UUEndDevice, LinkedHashMap<Integer, PSCommandPingEndDevice>> pings;
    private Map<UUEndDevice, LinkedHashMap<Integer, PSPong>> pongs;
    private long pingCount;
    private int maxPingPerDevice;
    private DevicesController devicesController;

    public PingManager(DevicesController devicesController, int maxStoredPingsPerDevice) {
        this.maxPingPerDevice = maxStoredPingsPerDevice;
        this.pings = new HashMap<UUEndDevice, LinkedHashMap<Integer, PSCommandPingEndDevice>>();
        this.pongs = new HashMap<UUEndDevice, LinkedHashMap<Integer, PSPong>>();
        this.devicesController = devicesController;
    }

    public PingManager(DevicesController devicesController) {
        this(devicesController, DEFAULT_MAX_STORED_PINGS);
    }

    private final LinkedHashMap<Integer, PSPong> getOrCreatePongsForEd(UUEndDevice ed) {
        LinkedHashMap<Integer, PSPong> pongsForEd = pongs.get(ed);
        if (pongsForEd == null) {
            pongsForEd = new LinkedHashMap<Integer, PSPong>();
            pongs.put(ed, pongsForEd);
        }
        return pongsForEd;
    }

    private final LinkedHashMap<Integer, PSCommandPingEndDevice> getOrCreatePingsForEd(UUEndDevice ed) {
        LinkedHashMap<Integer, PSCommandPingEndDevice> pingsForEd = pings.get(ed);
        if (pingsForEd == null) {
            pingsForEd = new LinkedHashMap<Integer, PSCommandPingEndDevice>();
            pings.put(ed, pingsForEd);
        }
        return pingsForEd;
    }

    public synchronized void addPong(PSPong pong) {
        UUEndDevice ed = this.devicesController.getDeviceForId(pong.getUueid());
        if (ed != null) {
            LinkedHashMap<Integer, PSPong> pongsForEd = getOrCreatePongsForEd(ed);
            // A repeated ping ID replaces the stored pong but keeps the old position in eviction
            // order.
            pongsForEd.put(pong.getPingId(), pong);
            PSCommandPingEndDevice ping = getOrCreatePingsForEd(ed).get(pong.getPingId());
            if (ping != null) {
                ping.setPong(pong);
                pong.setPing(ping);
            }
            cleanPongs(pongsForEd);
            // The controller's last pong is updated whether or not a matching ping was found.
            devicesController.setLastPongForDevice(pong);
        }
    }

    public synchronized void addPing(PSCommandPingEndDevice ping) {
        UUEndDevice ed = this.devicesController.getDeviceForId(ping.getTarget());
        if (ed != null) {
            LinkedHashMap<Integer, PSCommandPingEndDevice> pingsForEd = getOrCreatePingsForEd(ed);
            pingsForEd.put(ping.getPingId(), ping);
            PSPong pong = getOrCreatePongsForEd(ed).get(ping.getPingId());
            if (pong != null) {
                ping.setPong(pong);
                pong.setPing(ping);
            }
            cleanPings(pingsForEd);
        }
    }

    private void cleanPings(LinkedHashMap<Integer, PSCommandPingEndDevice> pingsForEd) {
        // Removes only the oldest entry. Each add grows the map by at most one, so its size stays
        // at or below maxPingPerDevice.
        if (pingsForEd.size() > maxPingPerDevice) {
            Map.Entry<Integer, PSCommandPingEndDevice> entry = pingsForEd.entrySet().iterator().next();
            if (entry != null) {
                pingsForEd.remove(entry.getKey());
            }
        }
    }

    private void cleanPongs(LinkedHashMap<Integer, PSPong> pongsForEd) {
        if (pongsForEd.size() > maxPingPerDevice) {
            Map.Entry<Integer, PSPong> entry = pongsForEd.entrySet().iterator().next();
            if (entry != null) {
                pongsForEd.remove(entry.getKey());
            }
        }
    }

    /**
     * The pre-increment makes IDs start at 1 and rise by one per call.
     */
    public synchronized long getNextPingId() {
        return ++pingCount;
    }
}
