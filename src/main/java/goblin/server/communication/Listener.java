/*
 * Bundles one client's local info and its remote callback with a message queue built for it, so
 * the queue can reach that callback when sending.
 */
package goblin.server.communication;

import goblin.common.interfaces.remote.MessageListener;

public class Listener {
	ListenerInfoLocal info;
	MessageListener listener;
		
	MessageQueue queue;
	public Listener( ListenerInfoLocal info, MessageListener listener ){
		this.info = info;
		this.listener = listener;
		queue = new MessageQueue( this );
	}

	public ListenerInfoLocal getInfo() {
		return info;
	}

	public MessageListener getListener() {
		return listener;
	}

	public MessageQueue getQueue() {
		return queue;
	}

}
