/*
 * Parses a device status body whose first byte selects the layout: end devices, local or foreign,
 * carry a 16-byte ID; base stations, local or foreign, carry a 2-byte ID; the extended foreign
 * base station carries no ID. Fields are read little-endian into typed members, and those a layout
 * lacks keep their null or default values. Any parse failure, including an unknown type byte,
 * surfaces as IllegalArgumentException.
 */
package bratatix.wp.model.messages;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

public class PSMessageDeviceStatus extends PSMessage {
	
	private static final int BYTES_FOR_ED_TOTAL_UL = Long.BYTES * 2;

	public static final byte DEVICE_TYPE_ED = 0x00;
	public static final byte DEVICE_TYPE_BASE_STATION = 0x01;
	
	
	public static final byte DEVICE_TYPE_FOREIGN_ED = (byte)0x64;
	public static final byte DEVICE_TYPE_FOREIGN_BASE_STATION = (byte) 0x65;
	public static final byte DEVICE_TYPE_FOREIGN_BASE_STATION_EX = (byte) 0x66;
	
	public static final int BYTES_FOR_BS_VERSION = 4;
	public static final int BYTES_FOR_BS_BUILD_TIME = 16;
	
	
	private byte[] deviceId;
	private byte status;
	private byte deviceType;
	private Date joinTime;
	private short rssi = Short.MAX_VALUE; // By default is no RSSI found
	private Date lastActivityTime;
	private Date connectionTime;
	
	private Long totalULACK;
	private Long totalULUNACK;
	
	private Byte txMaxPower;
	private Byte txPower;
	private Integer mtu;
	private Integer numEndDevices;
	private byte[] firmwareVersion;
	private String bsBuildDateTime;
	
	
	private long flags;
	private Long joinFoi;
	
	
	public PSMessageDeviceStatus(int messageId, byte[] messageData){
		super(messageId, NO_APPLICATION_ID, messageData, PSMESSAGE_TYPE_DEVICE_STATUS);
		
		this.joinTime = null;
		this.totalULACK = null;
		this.totalULUNACK = null;
		this.lastActivityTime = null;
		this.connectionTime = null;
		this.firmwareVersion = null;
		this.bsBuildDateTime = null;
		// -1 marks a count that was not read; only the base-station layouts set it.
		this.numEndDevices = -1;
		
		try {
			ByteBuffer buffer = ByteBuffer.wrap(messageData).order(ByteOrder.LITTLE_ENDIAN);
			
			this.deviceType = buffer.get();
			int deviceTypeLen = 0;
			
			// ID length per type: 2 * 8 = 16 bytes for end devices and 2 for base stations; the
			// extended type has none.
			if (this.deviceType == DEVICE_TYPE_ED || this.deviceType == DEVICE_TYPE_FOREIGN_ED){
				deviceTypeLen = 2 * Long.BYTES;
			}
			else if (this.deviceType == DEVICE_TYPE_BASE_STATION || this.deviceType == DEVICE_TYPE_FOREIGN_BASE_STATION){
				deviceTypeLen = 2;
			}
			else if (this.deviceType == DEVICE_TYPE_FOREIGN_BASE_STATION_EX) {
				
			}
			else {
				System.out.format("this.deviceType = 0x%02x\n", this.deviceType);
				throw new IllegalArgumentException();
			}
			
			if (this.deviceType == DEVICE_TYPE_ED || this.deviceType == DEVICE_TYPE_FOREIGN_ED) {
				
			}
			else if (this.deviceType == DEVICE_TYPE_BASE_STATION || this.deviceType == DEVICE_TYPE_FOREIGN_BASE_STATION) {
				// The position is 1 after the type byte, so a body under 21 bytes returns early
				// and leaves the other fields at their defaults.
				if (buffer.position() + BYTES_FOR_BS_VERSION + BYTES_FOR_BS_BUILD_TIME > buffer.capacity()) {
					return;
				}
				
				this.deviceId = new byte[deviceTypeLen];
				// Layout: ID, status, a 4-byte firmware version, 16 bytes of build time text, then
				// a 4-byte end-device count.
				buffer.get(this.deviceId);
				
				this.status = buffer.get();
				
				this.firmwareVersion = new byte[BYTES_FOR_BS_VERSION];
				buffer.get(this.firmwareVersion);
				
				byte[] charBsBuildDateTime = new byte[BYTES_FOR_BS_BUILD_TIME];
				buffer.get(charBsBuildDateTime);
				// The 16 bytes are decoded as they stand with the platform default charset.
				this.bsBuildDateTime = new String(charBsBuildDateTime);
				
				this.numEndDevices = Integer.valueOf(buffer.getInt() & 0xFFFFFFFF);
				
				return;
			}
			else if (this.deviceType == DEVICE_TYPE_FOREIGN_BASE_STATION_EX) {
				
				// The extended layout starts straight after the type byte, with firmware, build
				// time and the device count.
				this.firmwareVersion = new byte[BYTES_FOR_BS_VERSION];
				buffer.get(this.firmwareVersion);
				
				byte[] charBsBuildDateTime = new byte[BYTES_FOR_BS_BUILD_TIME];
				buffer.get(charBsBuildDateTime);
				this.bsBuildDateTime = new String(charBsBuildDateTime);
				
				this.numEndDevices = Integer.valueOf(buffer.getInt() & 0xFFFFFFFF);
				
				
				return;
			}
			
			// Only the two end-device types get here; the foreign one skips every field guarded by
			// DEVICE_TYPE_ED.
			this.deviceId = new byte[deviceTypeLen];
			buffer.get(this.deviceId);
			
			this.status = buffer.get();
			
			if (this.deviceType == DEVICE_TYPE_ED) {
				// Unsigned 32-bit seconds are turned into milliseconds; the long mask makes the
				// multiply 64-bit, so 0xFFFFFFFF s becomes 4294967295000 ms without overflow.
				long jtime = 1000 * (buffer.getInt() & 0x00000000FFFFFFFFL);
				this.joinTime = new Date(jtime);
				
				this.rssi = buffer.getShort();
			}
			
			// The connection time is present for both local and foreign end devices.
			long connAT = 1000 * (buffer.getInt() & 0x00000000FFFFFFFFL);
			this.connectionTime = new Date(connAT);
			
			if (this.deviceType == DEVICE_TYPE_ED) {
				long lastAT = 1000 * (buffer.getInt() & 0x00000000FFFFFFFFL);
				
				this.lastActivityTime = new Date(lastAT);
				// The unacknowledged count comes before the acknowledged one, and both are read as
				// unsigned 32-bit values.
				this.totalULUNACK = Long.valueOf(buffer.getInt() & 0x00000000FFFFFFFFL);
				this.totalULACK = Long.valueOf(buffer.getInt() & 0x00000000FFFFFFFFL);
				this.txMaxPower = Byte.valueOf(buffer.get());
				this.txPower = Byte.valueOf(buffer.get());
				// The MTU is unsigned 16-bit, so bytes FF FF give 65535.
				this.mtu = buffer.getShort() & 0x0000FFFF;
			}
			
			// The firmware version follows the optional fields, so for a foreign end device it
			// comes directly after the connection time.
			this.firmwareVersion = new byte[BYTES_FOR_BS_VERSION];
			buffer.get(this.firmwareVersion);
			
			if (this.deviceType == DEVICE_TYPE_ED){
				// Flags are read unsigned, while joinFoi is taken as a signed int.
				this.flags = (buffer.getInt() & 0x00000000FFFFFFFFL);
				this.joinFoi = new Long(buffer.getInt());
			}
		
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalArgumentException();
		}
	}
	
	@Override
	protected byte[] getMessageDataBytes() throws MessageFormatException {
		// Serializes only the type, the ID and the status: 1 + ID length + 1 bytes, e.g. 18 for an
		// end device.
		ByteBuffer buffer = ByteBuffer.allocate(2 + this.deviceId.length);
		
		buffer.put(this.deviceType);
		buffer.put(this.deviceId);
		buffer.put(this.status);
		
		return buffer.array();
	}
	
	public boolean isForEndDevice(){
		return (deviceType == DEVICE_TYPE_ED || this.deviceType == DEVICE_TYPE_FOREIGN_ED);
	}

	public byte[] getDeviceId() {
		return deviceId;
	}

	public byte getStatus() {
		return status;
	}

	public byte getDeviceType() {
		return deviceType;
	}

	public Date getJoinTime() {
		return joinTime;
	}

	public short getRssi() {
		return rssi;
	}

	public Date getConnectionTime() {
		return connectionTime;
	}

	public Date getLastActivityTime() {
		return lastActivityTime;
	}

	public synchronized Long getTotalULACK() {
		return totalULACK;
	}

	public synchronized Long getTotalULUNACK() {
		return totalULUNACK;
	}

	public synchronized byte[] getFirmwareVersion() {
		return firmwareVersion;
	}

	public synchronized String getBsBuildDateTime() {
		return bsBuildDateTime;
	}

	public synchronized int getNumEndDevices() {
		return numEndDevices;
	}

	public synchronized Long getJoinFoi() {
		return joinFoi;
	}
}
