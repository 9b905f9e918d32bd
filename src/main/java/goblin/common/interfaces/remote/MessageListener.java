/*
 * Remote callback that receives a whole batch of messages in one call.
 */
package goblin.common.interfaces.remote;

import goblin.common.messages.Message;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface MessageListener extends Remote {

	public void messagePublished(final List<Message> messages) throws RemoteException;

}
