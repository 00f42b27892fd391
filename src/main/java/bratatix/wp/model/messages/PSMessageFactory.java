/*
 * Turns a received frame into the matching PSMessage subclass. It reads a 2-byte little-endian
 * message ID and a type byte, then passes the remaining bytes to the constructor chosen by the
 * type. Unknown types become a PSGenericMessage, so no frame is dropped.
 */
package bratatix.wp.model.messages;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import bratatix.wp.model.messages.pscommands.responses.PSCommandResponseFactory;
import bratatix.wp.util.ApplicationLogger;

public class PSMessageFactory {
	
	public static PSMessage createMessageFromBytes(byte[] bytes)
	throws IllegalArgumentException 
	{
		PSMessage message = null;
		ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		
		// The ID is read as a signed short, so ID bytes FF FF arrive as -1; a frame under 3 bytes
		// throws BufferUnderflowException here.
		short messageId = buffer.getShort();
		byte messageType = buffer.get();
		
		// The body is everything after the header and may be empty.
		byte[] data = new byte[buffer.capacity() - buffer.position()];
		buffer.get(data);
		
		// The type prints as a signed decimal, so 0x84 shows as -124.
		ApplicationLogger.debug("Trying to create message with type: "+messageType+" with ID: "+messageId);
		
		switch (messageType) {
		case PSMessage.PSMESSAGE_TYPE_AUTHENTICATED:
			message = new PSMessageAuthenticated(messageId, data);
			break;
			
		case PSMessage.PSMESSAGE_TYPE_FULL_UPLINK:
		case PSMessage.PSMESSAGE_TYPE_UPLINK:
			// Both uplink types share one class; the type code is passed along so each keeps its
			// own.
			message = new PSUplink(data, messageId, messageType);
			break;
			
		case PSMessage.PSMESSAGE_TYPE_ACK:
			message = new PSAckMessage(data, messageId);
			break;
		
		case PSMessage.PSMESSAGE_TYPE_DISCOVERY:
			message = new PSMessageDiscovery(messageId, data);
			break;
		case PSMessage.PSMESSAGE_TYPE_NEW_DISCOVERY:
			message = new PSMessageNewDiscovery(messageId, data);
			break;
			
		case PSMessage.PSMESSAGE_TYPE_DEVICE_STATUS:
			message = new PSMessageDeviceStatus(messageId, data);
			break;
			
		case PSMessage.PSMESSAGE_TYPE_LOG:
			message = new PSLogMessage(messageId, data);
			break;
			
		case PSMessage.PSMESSAGE_TYPE_DOWNLINK_ACK:
			message = new DownlinkAcknowledgement(messageId, data);
			break;
			
		case PSMessage.PSMESSAGE_TYPE_JSON:
			message = new PSMessageJson(messageId, data);
			break;
			
		case PSMessage.PSMESSAGE_TYPE_COMMAND_RESP:
			// Command responses are handed with the ID, type and body to a separate factory.
			PSCommandResponseFactory responseFactory = new PSCommandResponseFactory();
			message = responseFactory.createCommandResponseFromData(messageId, messageType, data);
			break;
			
		case PSMessage.PSMESSAGE_TYPE_MULTICAST_NOTIFICATION:
			message = new PSMulticastNotification(messageId, data);
			break;
			
		case PSMessage.PSMESSAGE_TYPE_PONG:
			message = new PSPong(messageId, data);
			break;
			
		case PSMessage.PSMESSAGE_TYPE_HW_INFO:
			message = new PSHardwareInfo(messageId, data);
			break;
			
		default:
			// Create a generic message that just holds the type code and the data so we don't lose information
			message = new PSGenericMessage(messageId, PSMessage.NO_APPLICATION_ID, data, messageType);
			break;
		}
		
		return message;
	}
}
