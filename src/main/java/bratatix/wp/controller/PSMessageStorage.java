/*
 * Holds the single shared store of PS messages and routes each incoming message by its runtime
 * type. addMessage puts uplinks, downlinks, commands and log messages into bounded in-memory
 * collections. It attaches acknowledgements and responses to the stored message they answer,
 * forwards status, discovery, pong and multicast messages to the DevicesController when one is
 * set, and writes JSON file and query replies to local files or hands them to registered
 * delegates. Each collection is guarded by synchronizing on itself. Getters return copies taken
 * under that lock. addMessage ends by notifying every observer.
 */
package bratatix.wp.controller;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import bratatix.wp.model.devices.UUEndDevice;
import bratatix.wp.model.messages.DownlinkAcknowledgement;
import bratatix.wp.model.messages.JSONMessageDelegate;
import bratatix.wp.model.messages.PSAckMessage;
import bratatix.wp.model.messages.PSDownlink;
import bratatix.wp.model.messages.PSLogMessage;
import bratatix.wp.model.messages.PSMessage;
import bratatix.wp.model.messages.PSMessageDeviceStatus;
import bratatix.wp.model.messages.PSMessageDiscovery;
import bratatix.wp.model.messages.PSMessageJson;
import bratatix.wp.model.messages.PSMessageNewDiscovery;
import bratatix.wp.model.messages.PSMessageResponse;
import bratatix.wp.model.messages.PSMulticastNotification;
import bratatix.wp.model.messages.PSNakMessage;
import bratatix.wp.model.messages.PSPong;
import bratatix.wp.model.messages.PSUplink;
import bratatix.wp.model.messages.UplinksReceiver;
import bratatix.wp.model.messages.pscommands.PSCommand;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponse;
import bratatix.wp.util.ApplicationLogger;
import bratatix.wp.psconnection.PSConstants;

public class PSMessageStorage {
    /**
     * Shared cap for every bounded collection here. When an add brings a collection to 1001
     * entries, its oldest entry is removed, so each holds at most 1000 after the call returns.
     */
    private final static int MAX_STORED_MESSAGES = 1000;
    private final static int MAX_STORED_UPLINKS = MAX_STORED_MESSAGES;
    private final static int MAX_STORED_DOWNLINKS = MAX_STORED_MESSAGES;
    private final static int MAX_STORED_COMMANDS = MAX_STORED_MESSAGES;
    private final static int MAX_STORED_LOG_MESSAGES = MAX_STORED_MESSAGES;

    /**
     * Each observer's update() is called after every addMessage and restart.
     */
    private List<MessagesObserver> observers;
    /**
     * Each receiver is called with every new uplink while the uplinks lock is held.
     */
    private List<UplinksReceiver> uplinksReceiver;

    private List<PSUplink> uplinks;
    /**
     * Outgoing messages are kept only so that ACK and NAK responses can be matched to them by
     * message ID.
     */
    private List<PSMessage> sentMessages;
    /**
     * Running total of commands added since construction or the last restart. Eviction from the
     * commands map does not reduce it, and a command re-added with an existing application ID
     * still increments it.
     */
    private long commandsCount;
    /**
     * Keyed by application ID in insertion order, so the first entry is the oldest and is the one
     * evicted. Putting an existing ID again replaces the value but keeps its original position.
     */
    private LinkedHashMap<Long, PSDownlink> downlinks;
    private LinkedHashMap<Long, PSCommand> commands;
    private List<PSLogMessage> logMessages;
    private Map<String, JSONMessageDelegate> jsonMessageDelegates;
    /**
     * Separate monitor for jsonMessageDelegates. It is also held during JSON dispatch, so the
     * delegate set cannot change while a message is being handled.
     */
    private Object jsonMessageDelegatesLock = new Object();

    /**
     * Null until setDevicesController is called. Every forwarding path checks for null and then
     * skips the device update.
     */
    private DevicesController devicesController;

    /**
     * Initialization-on-demand holder: the JVM initializes this class, and so creates the instance
     * exactly once, on the first getInstance call.
     */
    private static class Holder {
        static final PSMessageStorage INSTANCE = new PSMessageStorage();
    }

    public static PSMessageStorage getInstance() {
        return Holder.INSTANCE;
    }

    private PSMessageStorage() {
        this.uplinks = new LinkedList<PSUplink>();
        this.downlinks = new LinkedHashMap<Long, PSDownlink>();
        this.commands = new LinkedHashMap<Long, PSCommand>();
        this.commandsCount = 0;
        this.observers = new LinkedList<MessagesObserver>();
        this.logMessages = new LinkedList<PSLogMessage>();
        this.uplinksReceiver = new LinkedList<UplinksReceiver>();
        this.sentMessages = new LinkedList<PSMessage>();
        this.jsonMessageDelegates = new HashMap<String, JSONMessageDelegate>();
        this.devicesController = null;
    }

    public synchronized DevicesController getDevicesController() {
        return devicesController;
    }

    public synchronized void setDevicesController(DevicesController devicesController) {
        this.devicesController = devicesController;
    }

    /**
     * Clear the stored uplinks, downlinks and commands and notify observers.
     */
    public void restart() {
        // Only these three collections and the command counter are reset. Log messages, sent
        // messages, observers, receivers and delegates are kept.
        this.uplinks.clear();
        this.downlinks.clear();
        this.commands.clear();
        this.commandsCount = 0;
        this.notifyObservers();
    }

    /**
     * Remove all the uplinks from the store.
     * It does not trigger observers updates.
     */
    public void clearUplinks() {
        synchronized (uplinks) {
            uplinks.clear();
        }
    }

    /**
     * Remove all the downlinks from the store.
     * It does not trigger observers updates.
     */
    public void clearDownlinks() {
        synchronized (downlinks) {
            downlinks.clear();
        }

    }

    /**
     * Add new PS messages to the store.
     * It triggers observers updates.
     * @param message
     */
    public void addMessage(PSMessage message) {
        // Only the first matching instanceof branch runs, so the order of these checks decides how
        // a message that fits several types is handled. A message that matches no branch still
        // reaches notifyObservers.
        if (message instanceof PSUplink) {
            synchronized (uplinks) {
                PSUplink uplink = (PSUplink)message;
                uplinks.add(uplink);
                // The device receives the uplink independently of the local cap, which is why
                // getUplinksCount can exceed the stored list's size.
                if (devicesController != null) {
                    devicesController.addUplinkToDevice(uplink);
                }
                // Each add grows the list by one, so removing the single head element keeps it at
                // the cap.
                if (this.uplinks.size() > MAX_STORED_UPLINKS) {
                    this.uplinks.remove(0);
                }

                // Receivers run in registration order, after the uplink is stored and while the
                // uplinks lock is still held.
                synchronized (uplinksReceiver) {
                    for (UplinksReceiver receiver : uplinksReceiver) {
                        receiver.receiveUplink(uplink);
                    }
                }
            }
        } else if (message instanceof PSDownlink) {
            synchronized (downlinks) {
                PSDownlink downlink = (PSDownlink)message;
                // A downlink whose application ID is already stored replaces the earlier one and
                // keeps the earlier position in eviction order.
                this.downlinks.put(downlink.getApplicationId(), downlink);
                // Only downlinks whose target length equals PSConstants.BYTES_FOR_UUID are
                // attached to a device.
                if (devicesController != null && downlink.getBytesForTarget() == PSConstants.BYTES_FOR_UUID) {
                    devicesController.addDownlinkToDevice(downlink);
                }

                if (this.downlinks.size() > MAX_STORED_DOWNLINKS) {
                    // The first entry in iteration order is the oldest insertion, and it is
                    // removed by its key.
                    Map.Entry<Long, PSDownlink> entry = this.downlinks.entrySet().iterator().next();
                    if (entry != null) {
                        this.downlinks.remove(entry.getKey());
                    }
                }
            }
        } else if (message instanceof DownlinkAcknowledgement) {
            addDownlinkAcknowledgement((DownlinkAcknowledgement)message);
        } else if (message instanceof PSCommandResponse) {
            PSCommandResponse response = (PSCommandResponse)message;
            addCommandResponse(response);
        } else if (message instanceof PSCommand) {
            synchronized (commands) {
                PSCommand command = (PSCommand) message;
                this.commands.put(command.getApplicationId(), command);
                this.commandsCount++;
                if (this.commands.size() > MAX_STORED_COMMANDS) {
                    Map.Entry<Long, PSCommand> entry = this.commands.entrySet().iterator().next();
                    if (entry != null) {
                        this.commands.remove(entry.getKey());
                    }
                }
            }
        } else if (message instanceof PSMessageDiscovery) {
            // Discovery messages only set the controller's bsid. Nothing is stored in this class.
            if (devicesController != null) {
                devicesController.setBsid(((PSMessageDiscovery)message).getDeviceId());
            }
        } else if (message instanceof PSMessageNewDiscovery) {
            if (devicesController != null) {
                devicesController.setBsid(((PSMessageNewDiscovery)message).getDeviceUUID());
            }
        } else if (message instanceof PSMessageDeviceStatus) {
            PSMessageDeviceStatus deviceStatusMessage = (PSMessageDeviceStatus)message;
            // A status that is not for an end device updates the controller's firmware version,
            // build date and end-device count instead.
            if (deviceStatusMessage.isForEndDevice()) {
                if (devicesController != null) {
                    if (deviceStatusMessage.getDeviceType() == PSMessageDeviceStatus.DEVICE_TYPE_ED) {
                        devicesController.setEndDeviceStatus(deviceStatusMessage.getDeviceId(), deviceStatusMessage.getStatus(),
                                deviceStatusMessage.getJoinTime(), deviceStatusMessage.getRssi(), deviceStatusMessage.getLastActivityTime(),
                                deviceStatusMessage.getConnectionTime(), deviceStatusMessage.getTotalULUNACK(), deviceStatusMessage.getTotalULACK(),
                                deviceStatusMessage.getDeviceType(), deviceStatusMessage.getFirmwareVersion(), deviceStatusMessage.getJoinFoi());
                    } else if (deviceStatusMessage.getDeviceType() == PSMessageDeviceStatus.DEVICE_TYPE_FOREIGN_ED) {
                        // Foreign end devices get placeholders: the current time as join and
                        // last-activity time, RSSI 0 and null uplink counters. No join FOI is
                        // passed. A device type matching neither constant is ignored.
                        devicesController.setEndDeviceStatus(deviceStatusMessage.getDeviceId(), deviceStatusMessage.getStatus(),
                                new Date(), (short)0, new Date(), deviceStatusMessage.getConnectionTime(), null, null, deviceStatusMessage.getDeviceType(),
                                deviceStatusMessage.getFirmwareVersion());
                    }
                }
            } else {
                if (devicesController != null) {
                    devicesController.setBsVersionAndBuildDate(deviceStatusMessage.getFirmwareVersion(), deviceStatusMessage.getBsBuildDateTime());
                    devicesController.setNumEndDevices(deviceStatusMessage.getNumEndDevices());
                }
            }
        } else if (message instanceof PSLogMessage) {
            // Log messages are capped in the same oldest-first way as uplinks.
            synchronized (logMessages) {
                logMessages.add((PSLogMessage)message);
                if (logMessages.size() > MAX_STORED_LOG_MESSAGES) {
                    logMessages.remove(0);
                }
            }
        } else if (message instanceof PSMessageJson) {
            addJsonMessage((PSMessageJson)message);
        } else if (message instanceof PSNakMessage) {
            addNak((PSNakMessage)message);
        } else if (message instanceof PSAckMessage) {
            addAck((PSAckMessage)message);
        } else if (message instanceof PSMulticastNotification) {
            handleMulticastNotification((PSMulticastNotification)message);
        } else if (message instanceof PSPong) {
            handlePSPong((PSPong) message);
        }
        // Runs for every message type, including acknowledgements and unmatched types. Observers
        // receive no detail of what changed and must re-read state through the getters.
        this.notifyObservers();
    }

    /**
     * Store sent message. Used to match ACK/NAK to sent messages
     * @param message
     */
    public void storeSentMessage(PSMessage message) {
        // The list is bounded the same way as the others, so a response to a message that has been
        // evicted can no longer be matched.
        synchronized (sentMessages) {
            sentMessages.add(message);
            if (sentMessages.size() > MAX_STORED_MESSAGES) {
                sentMessages.remove(0);
            }
        }
    }

    private void addCommandResponse(PSCommandResponse response) {
        synchronized (commands) {
            // A response for a command that was evicted or never stored is dropped without notice.
            PSCommand cmd = this.commands.get(response.getApplicationId());
            if (cmd != null) {
                cmd.setResponse(response);
            }
        }
    }

    private void addDownlinkAcknowledgement(DownlinkAcknowledgement dlAck) {
        synchronized (downlinks) {
            // An acknowledgement for a downlink that was evicted or never stored is dropped
            // without notice.
            PSDownlink dl = this.downlinks.get(dlAck.getApplicationId());
            if (dl != null) {
                dl.setDownlinkAcknowledgement(dlAck);
            }
        }
    }

    private void addNak(PSNakMessage nak) {
        addMessageResponse(nak);
    }

    private void addAck(PSAckMessage ack) {
        addMessageResponse(ack);
    }

    private void addMessageResponse(PSMessageResponse response) {
        // Scans the sent messages oldest first and attaches the response to the first one whose
        // message ID equals the acknowledged ID. If none matches, the response is discarded.
        sentMessages.stream().filter(m -> m.getMessageId() == response.getMessageIDtoACK()).findFirst().ifPresent(val ->
                val.setResponse(response));
    }

    /**
     * Observers run synchronously on the caller's thread while the observer list is locked.
     */
    private void notifyObservers() {
        synchronized (this.observers) {
            for (MessagesObserver observer : this.observers) {
                observer.update();
            }
        }
    }

    public void addObserver(MessagesObserver observer) {
        synchronized (this.observers) {
            this.observers.add(observer);
        }
    }

    public void removeObserver(MessagesObserver observer) {
        synchronized (this.observers) {
            this.observers.remove(observer);
        }
    }

    public void addUplinksReceiver(UplinksReceiver receiver) {
        synchronized (uplinksReceiver) {
            uplinksReceiver.add(receiver);
        }
    }

    public void removeUplinksReceiver(UplinksReceiver receiver) {
        synchronized (uplinksReceiver) {
            uplinksReceiver.remove(receiver);
        }
    }
    /**
     * Get a copy of the stored uplinks.
     * @return
     */
    public List<PSUplink> getUplinks() {
        synchronized (uplinks) {
            return new LinkedList<PSUplink>(this.uplinks);
        }
    }

    /**
     * Returns the newest max uplinks, oldest first. With 5 stored and max 3, fromIndex is 2 and
     * elements 2 to 4 are copied. With max 8, fromIndex clamps to 0 and all 5 are returned.
     */
    public List<PSUplink> getUplinks(int max) {
        synchronized (uplinks) {
            int toIndex = uplinks.size();
            int fromIndex = (toIndex - max) >= 0 ? (toIndex - max) : 0;
            return new LinkedList<PSUplink>(this.uplinks.subList(fromIndex, toIndex));
        }
    }

    /**
     * Get a copy of the stored downlinks.
     * @return
     */
    public List<PSDownlink> getDownlinks() {
        synchronized (downlinks) {
            return new LinkedList<PSDownlink>(this.downlinks.values());
        }
    }

    public List<PSDownlink> getDownlinks(int max) {
        synchronized (downlinks) {
            int toIndex = downlinks.size();
            int fromIndex = (toIndex - max) >= 0 ? (toIndex - max) : 0;

            // Copies the values in insertion order, then returns a tail view of that fresh copy,
            // so later changes to the store do not show through it.
            return new LinkedList<PSDownlink>(this.downlinks.values()).subList(fromIndex, toIndex);
        }
    }

    public List<PSCommand> getCommands(int max) {
        synchronized (commands) {
            int toIndex = commands.size();
            int fromIndex = (toIndex - max) >= 0 ? (toIndex - max) : 0;

            // The same newest-max selection over commands in insertion order.
            return new LinkedList<PSCommand>(this.commands.values()).subList(fromIndex, toIndex);
        }
    }

    /**
     * Get a copy of the stored commands.
     * @return
     */
    public List<PSCommand> getCommands() {
        synchronized (commands) {
            return new LinkedList<PSCommand>(this.commands.values());
        }
    }

    /**
     * Get a copy of the store Logs
     * @return
     */
    public List<PSLogMessage> getLogs() {
        synchronized (logMessages) {
            return new LinkedList<PSLogMessage>(this.logMessages);
        }
    }

    /**
     * Sums each device's uplink counter from the controller rather than the stored list. The total
     * is therefore not limited by the cap and not reset by clearUplinks or restart. It is 0 while
     * no controller is set.
     */
    public long getUplinksCount() {
        long uplinksCount = 0;

        if (devicesController != null) {
            Collection<UUEndDevice> collection = devicesController.getDevices();

            for(UUEndDevice uuEndDevice : collection){
                uplinksCount += uuEndDevice.getUplinksCounter();
            }
        }

        return uplinksCount;
    }

    /**
     * Same as getUplinksCount, using each device's downlink counter.
     */
    public long getDownlinksCount() {
        long downlinksCount = 0;

        if (devicesController != null) {
            Collection<UUEndDevice> collection = devicesController.getDevices();

            for(UUEndDevice uuEndDevice : collection){
                downlinksCount += uuEndDevice.getDownlinksCounter();
            }
        }

        return downlinksCount;
    }

    public long getCommandsCount() {
        return this.commandsCount;
    }

    /**
     * Registers a handler for one top-level JSON key. Registering again under the same key
     * replaces the earlier delegate.
     */
    public void addJSONMessageDelegate(String key, JSONMessageDelegate delegate) {
        synchronized (jsonMessageDelegatesLock) {
            this.jsonMessageDelegates.put(key, delegate);
        }
    }

    public void removeJSONMessageDelegate(String key) {
        synchronized (jsonMessageDelegatesLock) {
            this.jsonMessageDelegates.remove(key);
        }
    }

    private void addJsonMessage(PSMessageJson message) {
        // A message without a JSON object is ignored, and no delegate is called.
        JSONObject root = message.getJsonObject();
        if (root != null) {
            synchronized (jsonMessageDelegatesLock) {
                // The db and file keys are handled before any delegate. A delegate registered
                // under either key also receives that sub-object.
                if (root.containsKey(PSConstants.JSON_KEY_DB)) {
                    JSONObject dbJson = (JSONObject)root.get(PSConstants.JSON_KEY_DB);
                    handleSQLQueryMessage(dbJson);
                }
                if (root.containsKey(PSConstants.JSON_KEY_FILE)) {
                    JSONObject jsonObj = (JSONObject)root.get(PSConstants.JSON_KEY_FILE);
                    handleFileMessage(jsonObj);
                }
                // Each delegate whose key is present receives its own sub-object. Delegates are
                // called while jsonMessageDelegatesLock is held.
                for(Map.Entry<String, JSONMessageDelegate> entry : this.jsonMessageDelegates.entrySet()) {
                    if (root.containsKey(entry.getKey())) {
                        entry.getValue().parseJSON((JSONObject)root.get(entry.getKey()));
                    }
                }
            }
        }
    }

    /**
     * Prefixes the name with the current local time in yyyyMMdd_HHmmss form and an underscore. An
     * empty name leaves only the timestamp and a trailing underscore.
     */
    private String getFileNameWithDate(String name) {
        Date startTime = Calendar.getInstance().getTime();

        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String fileName = dateFormat.format(startTime);

        fileName += "_" + name;
        return fileName;
    }

    private void handleFileMessage(JSONObject jsonObj) {
        // Error replies are dropped without writing anything.
        if (jsonObj.containsKey(PSConstants.JSON_KEY_ERROR)) {
            return;
        }
        try {
            int offset = 0;
            if (jsonObj.containsKey(PSConstants.JSON_KEY_FILE_FRAGMENT_OFFSET)) {
                // json-simple parses JSON integers as Long, hence the cast. The value is narrowed
                // to an int byte offset. Without this key the write starts at 0.
                offset = ((Long)jsonObj.get(PSConstants.JSON_KEY_FILE_FRAGMENT_OFFSET)).intValue();
            }
            String filename = "";
            if (jsonObj.containsKey(PSConstants.JSON_KEY_FILE_NAME)) {
                String name = (String)jsonObj.get(PSConstants.JSON_KEY_FILE_NAME);
                int lastPosDirUnix = name.lastIndexOf("/");
                int lastPosDirWin = name.lastIndexOf("\\");

                // Keep only the part after the last Unix or Windows separator
                int pos = Math.max(lastPosDirUnix, lastPosDirWin);
                // Example: for a/b\c.txt the last separators are at 1 and 3, so pos becomes 4 and
                // the name becomes c.txt. With no separator, pos is -1 and becomes 0, which keeps
                // the whole name.
                pos = pos >= 0 ? pos + 1 : 0;

                name = name.substring(pos);
                filename = name;
            } else {
                // Without a name, the file is named by the timestamp alone.
                filename = getFileNameWithDate("");
            }
            if (jsonObj.containsKey(PSConstants.JSON_KEY_FILE_CONTENT)) {
                String contentb64 = (String) jsonObj.get(PSConstants.JSON_KEY_FILE_CONTENT);
                // Content uses the URL-safe Base64 alphabet. A decoding error is caught by the
                // outer catch, and nothing is written.
                byte[] byteArray = Base64.getUrlDecoder().decode(contentb64);

                // Mode rw creates the file if it is absent and keeps existing bytes, so fragments
                // with different offsets fill in the same file. Seeking past the end extends the
                // file on write.
                RandomAccessFile writer = new RandomAccessFile(filename, "rw");
                try {
                    writer.seek(offset);
                    writer.write(byteArray);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // If close itself fails, the outer catch logs the error.
                    writer.close();
                }

            }
        } catch (Exception e) {
            ApplicationLogger.debug("Error receiving file from JSON object");
            ApplicationLogger.debug(e.toString());
            e.printStackTrace();
        }
    }

    private void handleSQLQueryMessage(JSONObject jsonObj) {
        // Error replies are dropped, and no CSV file is created.
        if (jsonObj.containsKey(PSConstants.JSON_KEY_ERROR)) {
            return;
        }

        CSVWriter csvWriter = null;
        try {
            String filename = "";
            if (jsonObj.containsKey(PSConstants.JSON_KEY_NAME)) {
                String name = (String)jsonObj.get(PSConstants.JSON_KEY_NAME);

                // Example: "temp query/1" becomes "temp_query_1". The result is then cut to
                // SQL_FILE_NAME_MAX_LENGTH characters and prefixed with the timestamp.
                name = name.replaceAll("[^a-zA-Z0-9\\.\\-]", "_");
                if (name.length() > PSConstants.SQL_FILE_NAME_MAX_LENGTH) {
                    name = name.substring(0,PSConstants.SQL_FILE_NAME_MAX_LENGTH);
                }

                filename = getFileNameWithDate(name);
            } else {
                filename = getFileNameWithDate("");
            }
            // Every query reply gets its own timestamped file. FileWriter overwrites a file that
            // already has that name.
            String csvfilename = filename + ".csv";
            File file = new File(csvfilename);

            FileWriter fWriter = new FileWriter(file);
            csvWriter = new CSVWriter(fWriter);

            if (jsonObj.containsKey(PSConstants.JSON_KEY_COLUMNS)) {
                JSONArray columnsJson = (JSONArray)jsonObj.get(PSConstants.JSON_KEY_COLUMNS);

                String[] header = new String[columnsJson.size()];

                for (int i=0; i<columnsJson.size(); i++) {
                    // Each header cell is the column value's toString.
                    header[i] = columnsJson.get(i).toString();
                }
                csvWriter.writeNext(header);
            }
            if (jsonObj.containsKey(PSConstants.JSON_KEY_RESULTS)) {
                JSONArray resultsJson = (JSONArray)jsonObj.get(PSConstants.JSON_KEY_RESULTS);

                String[] line = null;
                for (int i=0; i<resultsJson.size(); i++) {
                    // Each row is turned into text and split on commas, and each piece becomes one
                    // CSV cell written with CSVWriter's default quoting.
                    line = resultsJson.get(i).toString().split(",");

                    csvWriter.writeNext(line);
                }
            }


        } catch (Exception e) {
            ApplicationLogger.debug("Error receiving SQL response from JSON object");
            ApplicationLogger.debug(e.toString());
            e.printStackTrace();
        } finally {
            // Flush and close run even after a failure, so rows written before an exception stay
            // in the file.
            try {
                if (csvWriter != null) {
                    csvWriter.flush();
                    csvWriter.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    private void handlePSPong(PSPong message) {
        if (devicesController != null) {
            // Pong pairing and per-device pong history are handled by the controller, not stored
            // here.
            devicesController.addPong(message);
        }
        else {
            System.out.println("this.devicesController == null");
        }
    }

    private void handleMulticastNotification(PSMulticastNotification message) {
        if (devicesController != null) {
            // Full updates go to setMulticastGroups and partial updates to addMulticastGroups. Any
            // other notification type is ignored.
            if (message.getNotificationType() == PSMulticastNotification.NOTIFICATION_TYPE_FULL_UPDATE) {
                devicesController.setMulticastGroups(message.getMulticastGroups(), message.getDevicesStatusInMulticastGroups());
            } else if (message.getNotificationType() == PSMulticastNotification.NOTIFICATION_TYPE_PARTIAL_UPDATE) {
                devicesController.addMulticastGroups(message.getMulticastGroups(), message.getDevicesStatusInMulticastGroups());
            }
        }
    }

}
