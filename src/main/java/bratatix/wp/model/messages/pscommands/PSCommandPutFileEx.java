/*
 * Builds one fragment of a file upload. The constructor converts name, user and group to bytes,
 * rejects any that exceed their fixed widths and zero-pads the rest, then serializes a header of
 * those three fields plus permissions, fragment offset and fragment length as 4-byte ints,
 * followed by the fragment bytes.
 */
package bratatix.wp.model.messages.pscommands;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class PSCommandPutFileEx extends PSCommand {

	private static final int FILE_NAME_SIZE = 256;
	private static final int FILE_USERNAME_SIZE  = 32;
	private static final int FILE_GROUPNAME_SIZE = 32;
	
	/**
	 * 256 + 3*4 + 32 + 32 = 332 header bytes precede the fragment data.
	 */
	private static final int PUT_FILE_HEADER_SIZE = FILE_NAME_SIZE + 3*4 + FILE_USERNAME_SIZE + FILE_GROUPNAME_SIZE;
	
	private byte[] filename;
	private byte[] userName;
	private byte[] groupName;
	private int permissions;
	private long fragOffset;
	private byte[] fragData;
	
	public PSCommandPutFileEx(String filename, String userName, String groupName, int permissions, long fragOffset, byte[] fragData, PSCommandDelegate delegate) {
		
		super(null, COMMAND_TYPE_PUT_FILE_EX, delegate);

		// getBytes uses the platform default charset, so the limit counts bytes, not characters; a
		// name of exactly 256 bytes is accepted with no zero terminator.
		this.filename = filename.getBytes();
		if(this.filename.length > FILE_NAME_SIZE) {
			throw new IllegalArgumentException("Filename can't be longer than " + FILE_NAME_SIZE);
		}
		// copyOf pads with zero bytes, e.g. "a.txt" becomes its 5 bytes followed by 251 zeros.
		this.filename = Arrays.copyOf(this.filename, FILE_NAME_SIZE);
		
		this.userName = userName.getBytes();
		if(this.userName.length > FILE_USERNAME_SIZE) {
			throw new IllegalArgumentException("Username can't be longer than " + FILE_USERNAME_SIZE);
		}
		this.userName = Arrays.copyOf(this.userName, FILE_USERNAME_SIZE);
		
		this.groupName = groupName.getBytes();
		if(this.groupName.length > FILE_GROUPNAME_SIZE) {
			throw new IllegalArgumentException("Group name can't be longer than " + FILE_GROUPNAME_SIZE);
		}
		this.groupName = Arrays.copyOf(this.groupName, FILE_GROUPNAME_SIZE);
		
		this.permissions = permissions;
		
		this.fragOffset = fragOffset;
		this.fragData = fragData;
		
		setUpData();
	}

	private void setUpData() {
		ByteBuffer buf = ByteBuffer
				.allocate(PUT_FILE_HEADER_SIZE + this.fragData.length)
				.order(ByteOrder.LITTLE_ENDIAN);
		
		buf.put(this.filename);
		buf.put(this.userName);
		buf.put(this.groupName);
		buf.putInt(this.permissions);
		
		// The long offset keeps only its low 32 bits, so offsets of 2^31 or more appear negative
		// or wrapped on the wire.
		buf.putInt((int) this.fragOffset);
		
		buf.putInt(this.fragData.length);
		
		buf.put(this.fragData);
		
		this.data = buf.array();
	}
	
	@Override
	public String getTypeString() {
		return "Put File Command";
	}

	@Override
	public String getContentString() {
		// The whole padded array is decoded, so the text includes the trailing NUL characters.
		return new String(this.filename);
	}

}
