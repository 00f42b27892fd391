/*
 * Represents an uplink message and decodes it from raw little-endian bytes in one of two layouts,
 * chosen by the message type passed to the byte-array constructor. One is the short mid=1 layout;
 * the other is the full layout, which adds protocol version, creation time, RSSI and FOI. Decoding
 * fills fields inherited from PSLink (applicationId, endpoint, target, data, protocolVersion) as
 * well as the uplink-only fields declared here. For sending, getMessageDataBytes always rebuilds
 * the short layout, whatever layout the message was decoded from. Malformed input comes out of the
 * constructor as IllegalArgumentException.
 */
package bratatix.wp.model.messages;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import bratatix.wp.util.ApplicationLogger;
import bratatix.wp.psconnection.PSConstants;

/**
 * Uplinks messages (mid=1) contain a payload and the information of the originator of the message: Application Id, UUEID and Endpoint.
 *
 * So far, there may be two versions of uplinks according to the version of the BS:
 * - v1: mid = 1. Protocol:
 *   - 2 bytes: Application Id
 *   - 2 bytes: Base station Id
 *   - 1 byte: Endpoint
 *   - 16 bytes: UUEID
 *   - X bytes: MAC payload
 *
 * - v1.0.8: mid = 10. Protocol:
 *   - 4 bytes: Header size
 *   - 4 bytes: Data size
 *   - 4 bytes: Protocol version
 *   - 4 bytes: Application Id
 *   - 4 bytes: Creation time (epoch time, in seconds)
 *   - 2 bytes: Base station Id
 *   - 2 bytes: Endpoint
 *   - 2 bytes: RSSI
 *   - 16 bytes Target UUEID
 *   - 4 bytes: FOI
 *   - M bytes: Data
 */
public final class PSUplink extends PSLink {

    /**
     * Field widths of the short layout, used by getMessageDataBytes to size its buffer.
     */
    private static final int BYTES_FOR_UPLINK_ID = 2;
    private static final int BYTES_FOR_BASE_ID = 2;
    private static final int BYTES_FOR_ENDPOINT = 1;

    /**
     * Widths of the two leading size fields of the full layout; the declared header size counts
     * only the bytes after these two.
     */
    private static final int BYTES_FOR_HEADER_SIZE = 4;
    private static final int BYTES_FOR_PAYLOAD_SIZE = 4;

     private short baseId;
     /**
      * Null unless decoded from the full layout; getRssiStr prints "-" for null.
      */
     private Integer rssi;
     /**
      * Set only by byte decoding; the field-based constructors leave creationDate and foi null.
      */
     private Date creationDate;
     private Long foi;

    public PSUplink(int uplinkId, byte[] messageData, byte[] target, short baseid) {
        super(uplinkId, PSMESSAGE_TYPE_UPLINK, messageData, target);
        baseId = baseid;
        this.rssi = null;
    }

    public PSUplink(int uplinkId, byte[] messageData, byte[] target, int endpoint, short baseid) {
        super(uplinkId, PSMESSAGE_TYPE_UPLINK, messageData, target, endpoint);
        baseId = baseid;
        this.rssi = null;
    }

    public PSUplink(byte[] data, int messageId, int messageType) {

        this.messageId = messageId;

        //Leave empty target in case of error
        this.target = new byte[PSConstants.BYTES_FOR_UUID];

        // Only the two uplink types are accepted. The target array allocated above must exist
        // before either decoder runs, because each decoder fills exactly its length.
        if (messageType == PSMESSAGE_TYPE_UPLINK) {
            createUplinkV1(data, messageId);
        } else if (messageType == PSMESSAGE_TYPE_FULL_UPLINK) {
            createUplinkV1_0_8(data, messageId);
        } else {
            throw new IllegalArgumentException("Invalid Message Type for Uplink");
        }

        ApplicationLogger.debug("["+getApplicationId()+"] [UL TIME "+getCreationDateStr()+"]");
    }

    /**
     * Short layout: unsigned 16-bit application id, signed 16-bit base id, unsigned 8-bit
     * endpoint, then the UUEID, then every remaining byte as payload. Input shorter than 21 bytes
     * underflows and becomes an IllegalArgumentException with no message.
     */
    private void createUplinkV1(byte[] data, int messageId) {
        try {
            ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            applicationId = buffer.getShort() & 0xFFFF;
            baseId = buffer.getShort();
            endpoint = (buffer.get() & 0xFF);
            buffer.get(target);
            // The payload is whatever follows the 21 header bytes, so a 30-byte message gives a
            // 9-byte payload.
            this.data = new byte[buffer.capacity() - buffer.position()];
            buffer.get(this.data);

            // The wire format carries no time, so the creation date copies the inherited
            // timestamp.
            creationDate = new Date(getTimestamp().getTime());
            rssi = null;
            protocolVersion = PROTOCOL_VERSION_UNKNOWN;
        } catch (Exception e) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Full layout: reads the 38 known header bytes after the two size fields, then jumps to the
     * payload using the declared header size, so any header bytes beyond the known fields are
     * skipped.
     */
    private void createUplinkV1_0_8(byte[] data, int messageId) {
        try {
            ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            int headerSize = buffer.getInt();
            int payloadSize = buffer.getInt();
            protocolVersion = buffer.getInt();
            applicationId = buffer.getInt();
            // Seconds are read as unsigned 32-bit and scaled to milliseconds; 0xFFFFFFFF yields
            // 4294967295000 rather than -1000.
            long timeCreation = (buffer.getInt()&0xFFFFFFFFL) *1000;
            creationDate = new Date(timeCreation);
            baseId = buffer.getShort();
            endpoint = (buffer.getShort() & 0xFFFF);
            // RSSI stays signed, so 0xFFB0 becomes -80.
            rssi = (int) buffer.getShort();
            buffer.get(target);
            foi = (long) buffer.getInt();
            // Checked in long arithmetic so large sizes cannot overflow int. With headerSize 38
            // and payloadSize 10, the payload starts at offset 46 and the message must hold at
            // least 56 bytes. The catch below rethrows this without its text.
            if (headerSize < 0 || payloadSize < 0
                    || (long) headerSize + BYTES_FOR_HEADER_SIZE + BYTES_FOR_PAYLOAD_SIZE + payloadSize > buffer.capacity()) {
                throw new IllegalArgumentException("Invalid header or data size for Uplink");
            }
            this.data = new byte[payloadSize];
            buffer.position(headerSize + BYTES_FOR_HEADER_SIZE + BYTES_FOR_PAYLOAD_SIZE); // Set current reading position at data start offset
            buffer.get(this.data);

        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException();
        }
    }

    /**
     * Serializes in the short layout only, 2+2+1+16 bytes plus the payload, so a full-layout
     * uplink loses its RSSI, time and FOI; a 10-byte payload gives 31 bytes.
     */
    @Override
    protected byte[] getMessageDataBytes() throws MessageFormatException {

        if (target.length != PSConstants.BYTES_FOR_UUID) {
            throw new MessageFormatException();
        }

        ByteBuffer buffer = ByteBuffer.allocate(PSUplink.BYTES_FOR_ENDPOINT + PSUplink.BYTES_FOR_UPLINK_ID + PSUplink.BYTES_FOR_BASE_ID + target.length + data.length).order(ByteOrder.LITTLE_ENDIAN);

        buffer.putShort((short) (applicationId & 0xFFFF));
        buffer.putShort(baseId);
        buffer.put((byte) (endpoint & 0xFF));
        buffer.put(target);
        buffer.put(data);

        return buffer.array();
    }


    public Integer getRssi() {
        return rssi;
    }

    public String getRssiStr(){
        if(rssi!=null){
        return Integer.toString(rssi);
        }
        return "-";
    }


    public Date getCreationDate() {
        return creationDate;
    }

    /**
     * Builds a new formatter on each call, since SimpleDateFormat is not thread-safe.
     */
    public String getCreationDateStr() {
        SimpleDateFormat sdf = new SimpleDateFormat(PSConstants.DATE_FORMAT,Locale.ENGLISH);
        return sdf.format(creationDate);
    }

    public Long getFoi() {
        return foi;
    }



    @Override
    public String toString() {
        return Long.toString(applicationId) + "\t"
                + Long.toString(applicationId) + "\t"
                + getTargetString()+"\t"
                + getApplicationDataString() +"\t"
                + getApplicationDataSize()+"\t"
                + getRssiStr()+"\t"
                + getEndpointStr();
    }
}
