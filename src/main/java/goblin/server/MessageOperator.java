package goblin.server;

import goblin.common.interfaces.remote.ListenerInfo;
import goblin.common.interfaces.remote.MessageListener;
import goblin.common.messages.Message;
import goblin.common.messages.MessageConnection;
import goblin.common.messages.MessageError;
import goblin.common.messages.MessageError.ErrorType;
import goblin.common.objects.Id;
import goblin.common.objects.Tournament.TournamentInfo;
import goblin.common.objects.TournamentMode;
import goblin.server.communication.Listener;
import goblin.server.communication.ListenerInfoLocal;
import goblin.server.communication.MessageQueue;
import goblin.server.communication.Worker;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.SortedSet;

/**
 * handles client message sending.
 */
public final class MessageOperator {

  private LinkedList<MessageQueue> queueList = new LinkedList<MessageQueue>();
  private Map<ListenerInfoLocal, Listener> listeners = new HashMap<ListenerInfoLocal, Listener>();

  private GoblinServer server;

  /**
   * create new message operator that handles message sending to clients.
   * @param workerThreads number of threads to create
   */
  public MessageOperator(GoblinServer server, int workerThreads) {
    this.server = server;
    // start workers
    Worker worker;
    Thread thread;
    for (int i = 0; i < workerThreads; i++) {
      worker = new Worker(this);
      thread = new Thread(worker);
      thread.setDaemon(true);
      thread.start();
    }
  }

  /**
   * return next not send queue or waits until such was found.
   * @return message queue
   */
  public MessageQueue getNextQueue() {
    MessageQueue retVal;
    while (true) {
      synchronized (queueList) {
        // polling until a queue was found
        while (queueList.isEmpty()) {
          try {
            queueList.wait();
          } catch (InterruptedException e) {
            ;
          }
        }
        try {
          retVal = queueList.removeLast();
        } catch (NoSuchElementException ex) {
          // just restart if queue has been removed in the meantime
          continue;
        }
        if (!queueList.isEmpty()) {
          // wake up any other waiting thread
          queueList.notify();
        }
        return retVal;
      }
    }
  }

  /**
   * add new client to list of receivers.
   * @param clientInfo
   * @param clientListener
   */
  public synchronized void addListener(ListenerInfoLocal clientInfo, MessageListener clientListener,
      SortedSet<TournamentMode> supportedModes) {
    Listener listener = new Listener(clientInfo, clientListener);
    MessageQueue queue = listener.getQueue();
    synchronized (listeners) {
      listeners.put(clientInfo, listener);
    }
    queue.add(new MessageConnection(MessageConnection.Type.REGISTERED, supportedModes));
    sendQueue(queue);
  }

  /**
   * hangup connection to client that has the given info.
   * @param clientInfo
   * @param quietly disconnect without informing the client and remote part is already disconnected
   * @throws RemoteException rmi error
   */
  public synchronized void removeListener(ListenerInfoLocal clientInfo, boolean quietly) throws RemoteException {
    Listener listener = listeners.get(clientInfo);
    if (listener == null) {
      return;
    }

    if (!quietly) {
      listener.getQueue().add(new MessageConnection(MessageConnection.Type.HANGUP));
      listener.getQueue().add(new MessageError("server.operator.info.disconnected", ErrorType.INFO));
    }
    listener.getQueue().add(new MessageConnection(MessageConnection.Type.UNREGISTERED));
    // send disconnect first
    sendQueue(listener.getQueue());
    // wait for disconnect to send (client may not be interested in other messages...)
    try {
      Thread.sleep(250);
    } catch (InterruptedException e) {
      // ignore
    }
    // remove locks
    server.releaseAllClientLocks(clientInfo);
    // and remove references
    synchronized (listeners) {
      listeners.remove(clientInfo);
    }
    synchronized (queueList) {
      while (queueList.remove(listener.getQueue())) {
        // remove all instances for that client (should be normally only be one if present)
      }
    }
  }

  /**
   * send messages in client collector bucket.
   * @param origin client whose collected messages are sent
   * @param emptyCollectors unused
   */
  public void sendMessages(ListenerInfoLocal origin, boolean emptyCollectors) {
    List<Message> tourMessages = new ArrayList<Message>();
    List<Message> globalMessages = new ArrayList<Message>();
    List<MessageQueue> queuesToSend = new ArrayList<MessageQueue>();

    for (Message message : origin.getMessages()) {
      if (message.getAffectsTournament() == null) {
        globalMessages.add(message);
        continue;
      }
      tourMessages.add(message);
    }
    origin.prepareMessageCollector();

    Id originId = origin.getRegisteredTournament();

    synchronized (listeners) {
      if (tourMessages.size() > 0) {
        // messages affect right now active tournament in any way
        for (Listener listener : listeners.values()) {
          if (originId == null || !originId.equals(listener.getInfo().getRegisteredTournament())) {
            // only send tournament messages to clients having this tournament open
            continue;
          }

          listener.getQueue().add(tourMessages);
          queuesToSend.add(listener.getQueue());
        }
      }

      // add remaining messages
      listeners.get(origin).getQueue().add(globalMessages);
      queuesToSend.remove(listeners.get(origin).getQueue()); // remove for being send later
      queuesToSend.add(listeners.get(origin).getQueue()); // add for now
    }
    sendQueues(queuesToSend);
  }

  /**
   * add a single message queue to queue list at first position.
   * @param queue
   */
  private void sendQueue(MessageQueue queue) {
    synchronized (queueList) {
      if (!queueList.contains(queue)) {
        queueList.addFirst(queue);
      }
      queueList.notify();
    }
  }

  /**
   * add message queues to queue list at first positions.
   * @param queues
   */
  private void sendQueues(List<MessageQueue> queues) {
    synchronized (queueList) {
      for (MessageQueue queue : queues) {
        if (!queueList.contains(queue)) {
          queueList.addFirst(queue);
        }
      }
      queueList.notify();
    }
  }

  /**
   * remove all listeners and send disconnect.
   * @throws RemoteException rmi error
   */
  public void removeAllListeners() throws RemoteException {
    while (!listeners.isEmpty()) {
      removeListener(listeners.values().toArray(new Listener[] {})[0].getInfo(), false);
    }
  }

  /**
   * register a tournament to listener.
   * @param source listener
   * @param tournament new registered
   */
  public void registerTournament(ListenerInfoLocal source, Id<TournamentInfo> tournament) {
    listeners.get(source).getInfo().setRegisteredTournament(tournament);
  }

  /**
   * unregister a given tournamnet from all listeners.
   * @param tournament to unregister
   */
  public void unRegisterTournament(Id<TournamentInfo> tournament) {
    synchronized (listeners) {
      for (Listener listener : listeners.values()) {
        if (tournament.equals(listener.getInfo().getRegisteredTournament())) {
          listener.getInfo().setRegisteredTournament(null);
        }
      }
    }
  }

  /**
   * translate listener info to local instance.
   * @param info to translate
   * @return local variant
   * @throws RemoteException if no such info is known
   */
  public ListenerInfoLocal translate(ListenerInfo info) throws RemoteException {
    Listener listener = listeners.get(info);
    ListenerInfoLocal retVal = (listener == null) ? null : listener.getInfo();
    if (retVal != null) {
      return retVal;
    }

    throw new RemoteException("Client not registered");
  }
}
