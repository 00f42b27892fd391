/*
 * Takes raw byte arrays from a blocking queue in a loop, parses each one into a message with the
 * factory and passes any non-null result to the receiver. A parse that throws
 * IllegalArgumentException is printed and the loop goes on, while an interrupt during the wait
 * ends the loop.
 */
package bratatix.wp.controller;

import java.util.concurrent.BlockingQueue;

import bratatix.wp.model.messages.PSMessage;
import bratatix.wp.model.messages.PSMessageFactory;
import bratatix.wp.util.ApplicationLogger;

public class IncomingMessagesProcessor implements Runnable {

	private BlockingQueue<byte[]> inQueue;
	private MessageReceiver delegate;
	
	public IncomingMessagesProcessor(BlockingQueue<byte[]> queue, MessageReceiver delegate){
		
		this.inQueue = queue;
		this.delegate = delegate;
	}
	
	@Override
	public void run() {

		byte[] messageData = null;
		
		try {
			
			while(true){
				
				try{
				    messageData = this.inQueue.take();
				    PSMessage m = PSMessageFactory.createMessageFromBytes(messageData);
				    
				    // A null result from the factory is dropped without any report.
				    if(m != null){
				    	
				    	this.delegate.receiveMessage(m);
				    }
				    
				}catch(IllegalArgumentException e){
					
					e.printStackTrace();
				}
			}
		} catch (InterruptedException e) {
		
			ApplicationLogger.debug("IncomingMessagesProcessor interrupted");
		}
	}

}
