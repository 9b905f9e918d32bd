/*
 * Buffers outgoing messages for one listener and delivers them in a single remote call. Every
 * method locks the queue, so adds from other threads wait while a send is delivering.
 */
package goblin.server.communication;

import goblin.common.messages.Message;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class MessageQueue {
	private final static Logger logger = Logger.getLogger(MessageQueue.class);
	List<Message> messageQueue = new ArrayList<>();
	Listener listener;
	
	public MessageQueue( Listener listener ){
		this.listener = listener;
	}
	public synchronized void add( Message m ){
		messageQueue.add( m );
	}
	public synchronized void add( List<Message> ms ){
		messageQueue.addAll( ms );
	}
	/**
	 * Returns how many messages were sent, where 0 means no remote call was made. If
	 * messagePublished throws, clear is skipped and the messages stay for the next send.
	 */
	public synchronized int send() throws RemoteException{
		int size = messageQueue.size();
		if (size > 0){
			logger.debug( "sending "+size+" messages: "+Message.shortString( messageQueue ) );
			listener.getListener().messagePublished( messageQueue );
			messageQueue.clear();
		}
		return size;
	}
	public synchronized Listener getListener() {
		return listener;
	}
}
