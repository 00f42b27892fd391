/*
 * Provides the shared send loop for capacity tests. run calls the subclass's sendMessage, counts
 * it and sleeps interval milliseconds. It repeats until stop clears the running flag or the
 * requested number of messages has been sent. Subclasses supply the message and their channel name
 * and code, and the codes are indices into CHANNEL_NAMES.
 */
package bratatix.wp.model.capacity;

import java.util.concurrent.atomic.AtomicBoolean;

import bratatix.wp.controller.MessageController;
import bratatix.wp.model.devices.UUEndDevice;

public abstract class MessageCapacityTest implements Runnable {
	public static final int MIN_INTERVAL_MILLIS = 1000;
	public static final int MAX_INTERVAL_MILLIS = Integer.MAX_VALUE;
	
	public static final int MAX_NUMBER_MSGS = Integer.MAX_VALUE;
	public static final int DEFAULT_MESSAGES_TO_SEND = 0;

	/**
	 * Ordered so that CHANNEL_DATA_ACK, CHANNEL_DATA_UNACK and CHANNEL_CONTROL are indices into
	 * this array.
	 */
	public static final String [] CHANNEL_NAMES = { "Data ACK", "Data UNACK", ControlCapacityTest.CHANNEL_NAME_CONTROL};
	public static final int CHANNEL_DATA_ACK = 0;
	public static final int CHANNEL_DATA_UNACK = 1;
	public static final int CHANNEL_CONTROL = 2;
	
	private int interval;
	private int dataSize;
	private UUEndDevice endDevice;

	protected AtomicBoolean running;
	private MessageController messageController;
	private long counter;
	/**
	 * Zero or a negative count means no limit, and the loop then runs until stop is called.
	 */
	private long messagesToSend;
	
	public MessageCapacityTest(int interval, int dataSize, UUEndDevice endDevice, MessageController messageController, long messagesToSend) {
		super();
		this.interval = interval;
		this.dataSize = dataSize;
		this.endDevice = endDevice;
		this.messageController = messageController;
		this.counter = 0;
		this.messagesToSend = messagesToSend;
		running = new AtomicBoolean(false);
	}
	
	public MessageCapacityTest(int interval, int dataSize, UUEndDevice endDevice, MessageController messageController) {
		this(interval, dataSize, endDevice, messageController, DEFAULT_MESSAGES_TO_SEND);
	}
	
	protected abstract void sendMessage();
	public abstract String getChannelName();
	public abstract int getChannelCode();
	
	@Override
	public void run() {
		running.set(true);
		// The counter restarts on every run, so getCounter reports messages sent in the current or
		// latest run only.
		counter = 0;
		
		while(running.get()) {
			sendMessage();
			counter++;
			// With messagesToSend 3 the loop stops after the third send, but it still sleeps one
			// more interval before the flag is checked again.
			if (messagesToSend > 0 && counter >= messagesToSend) {
				stop();
			}
			try {
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}

	public void stop() {
		running.set(false);
	}
	
	public boolean isRunning() {
		return running.get();
	}
	
	public int getInterval() {
		return interval;
	}
	
	public int getDataSize() {
		return dataSize;
	}

	public UUEndDevice getEndDevice() {
		return endDevice;
	}
	
	public MessageController getMessageController() {
		return messageController;
	}
	
	public long getCounter() {
		return counter;
	}
	
	public long getMessagesToSend() {
		return messagesToSend;
	}
}
