/*
 * Reads a whole file into memory at construction and hands it out as a series of
 * PSCommandPutFileEx fragments. Each fragment carries the target filename, user, group,
 * permissions and its byte offset. Callers keep calling getNextCommandFileFragment until it
 * returns null.
 */
package bratatix.wp.controller;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

import bratatix.utils.files.FileUtils;
import bratatix.wp.model.messages.pscommands.PSCommandDelegate;
import bratatix.wp.model.messages.pscommands.PSCommandPutFileEx;

public class FileTransferManager {
	private static final int MAX_FRAGMENT_SIZE = 10 * 1024 * 1024;
	private File sourceFile;
	private String filename;
	private String userName;
	private String groupName;
	private int permissions;
	private int currentOffset;
	
	private byte[] fileBytes;
	
	public FileTransferManager(final File sourceFile, final String filename, final String userName, final String groupName, final int permissions) {
		this.sourceFile = sourceFile;
		this.filename = filename;
		this.userName = userName;
		this.groupName = groupName;
		this.permissions = permissions;
		this.currentOffset = 0;
		
		try {
			fileBytes = FileUtils.toByteArray(new FileInputStream(this.sourceFile));
		} catch (IOException e) {
			// Read failures, including a missing file, surface as IllegalArgumentException
			// carrying only the message.
			throw new IllegalArgumentException(e.getMessage());
		}
	}
	
	public PSCommandPutFileEx getNextCommandFileFragment(final PSCommandDelegate delegate) {
		PSCommandPutFileEx cmd = null;
		
		if (currentOffset < fileBytes.length) {
			// Fragments hold at most 10 MiB: a 25 MiB file yields 10, 10 and 5 MiB at offsets 0,
			// 10485760 and 20971520, then null. An empty file yields null at once.
			int totalBytes = (fileBytes.length < (currentOffset + MAX_FRAGMENT_SIZE)) ? (fileBytes.length - currentOffset) : MAX_FRAGMENT_SIZE;
			cmd = new PSCommandPutFileEx(filename, userName, groupName, permissions, currentOffset, Arrays.copyOfRange(fileBytes, currentOffset, currentOffset + totalBytes), delegate);
			currentOffset += totalBytes;
		}
		
		return cmd;
	}
}
