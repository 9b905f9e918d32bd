/*
 * Receives every remote client call and, after turning the caller's ListenerInfo into the server's
 * own listener record via the MessageOperator, mostly wraps the request into a task queued on the
 * ServiceSet instead of doing the work on the RMI thread. Lock checks run directly against the
 * LockManager before anything is queued. When a lock or an access check fails, a warning is
 * collected on the client and sent at once with sendMessages. Pairing calls lock the client's
 * registered tournament, read its TournamentInfo and then either queue a TaskPairing or release
 * the lock again. The MessageOperator is built with this server so that removing a listener can
 * call back into releaseAllClientLocks.
 */
package goblin.server;

import goblin.common.interfaces.remote.ListenerInfo;
import goblin.common.interfaces.remote.MessageListener;
import goblin.common.messages.MessageError;
import goblin.common.messages.MessageError.ErrorType;
import goblin.common.objects.Id;
import goblin.common.objects.Identifiable;
import goblin.common.objects.Tournament.State;
import goblin.common.objects.Tournament.TournamentInfo;
import goblin.server.communication.ListenerInfoLocal;
import goblin.server.database.Database;
import goblin.server.handler.ServiceSet;
import goblin.server.handler.Tasks.TaskEgfDatabase;
import goblin.server.handler.Tasks.TaskPairing;
import goblin.server.handler.Tasks.TaskService;
import goblin.server.handler.Tasks.TaskTournament;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * servers rmi handler for clients.
 * handles clients calls and pass them to suitable tasks.
 */
public class GoblinServer extends UnicastRemoteObject implements goblin.common.interfaces.remote.GoblinServer {

  private static final Logger logger = Logger.getLogger(GoblinServer.class);
  private static final long serialVersionUID = 1L;
  /**
   * Built once in the constructor and used by every call; if its construction fails, the
   * constructor throws, so no working instance exists without it.
   */
  private ServiceSet serviceSet;

  /**
   * create new server.
   * @param database
   * @param egfFile
   * @param port
   * @param threadCount
   * @throws IOException
   */
  public GoblinServer(Database database, File egfFile, int port, int threadCount) throws IOException {
    // Exports this object on the given RMI port; binding it to a name is left to the caller, which
    // LocalServer does only after construction returns.
    super(port);
    try {
      // The MessageOperator receives this server so it can release a departing client's locks, and
      // its constructor starts threadCount daemon worker threads.
      serviceSet = new ServiceSet(database, egfFile, new MessageOperator(this, threadCount));
    } catch (IOException e) {
      logger.error("failed to initialize service set", e);
      // Rethrown after logging so the caller sees the setup failure instead of getting a
      // half-built server.
      throw e;
    }
  }

  @Override
  public void importEgfDatabase(ListenerInfo source, byte[] egf) throws RemoteException {
    // translate throws a RemoteException for clients that never called addListener, so nothing
    // further runs for unknown callers.
    ListenerInfoLocal client = serviceSet.getMessageOperator().translate(source);
    serviceSet.queueTask(new TaskEgfDatabase(client, serviceSet, egf));
  }

  @Override
  public void requestEgfDatabase(ListenerInfo source) throws RemoteException {
    ListenerInfoLocal client = serviceSet.getMessageOperator().translate(source);
    // Same task type as the import, but with null in place of the uploaded bytes.
    serviceSet.queueTask(new TaskEgfDatabase(client, serviceSet, null));
  }

  @Override
  public void createObject(ListenerInfo source, Identifiable object) throws RemoteException {
    ListenerInfoLocal client = serviceSet.getMessageOperator().translate(source);
    serviceSet.queueTask(new TaskService(client, serviceSet, serviceSet.findService(object), TaskService.Action.CREATE, object, null));
  }

  @Override
  public void createObjects(ListenerInfo source, List<? extends Identifiable> objects) throws RemoteException {
    ListenerInfoLocal client = serviceSet.getMessageOperator().translate(source);
    // Translation happens first, so an unknown client still gets an exception; a known client
    // sending a null or empty list gets no task and no reply.
    if (objects == null || objects.isEmpty()) {
      return;
    }

    // The service is chosen from the first element alone, while the whole list is passed to the
    // task, so every element is handled by that element's service.
    Identifiable object = objects.get(0);

    serviceSet.queueTask(new TaskService(client, serviceSet, serviceSet.findService(object), TaskService.Action.CREATE, objects, null));
  }

  @Override
  public void deleteObject(ListenerInfo source, Id id) throws RemoteException {
    ListenerInfoLocal client = serviceSet.getMessageOperator().translate(source);
    serviceSet.queueTask(new TaskService(client, serviceSet, serviceSet.findService(id), TaskService.Action.DELETE, id, null));
  }

  @Override
  public void deleteAllPreliminary(ListenerInfo source, Id<TournamentInfo> tournamentId) throws RemoteException {
    ListenerInfoLocal client = serviceSet.getMessageOperator().translate(source);
    // No service object is given here; the task gets only the action and the tournament id.
    serviceSet.queueTask(new TaskService(client, serviceSet, null, TaskService.Action.DELETE_PRELIM, tournamentId, null));
  }

  @Override
  public Collection<TournamentInfo> getTournaments() throws RemoteException {
    // Answered directly on the RMI thread with no client translation, so it works without a prior
    // addListener.
    return serviceSet.getServiceTournaments().getTournaments();
  }

  @Override
  public ListenerInfo addListener(String user, MessageListener client) {
    // The returned info is the key that translate looks up later, so the client must send this
    // instance back on each call.
    ListenerInfoLocal info = new ListenerInfoLocal(user);
    // Also queues the REGISTERED message carrying the supported tournament modes to the new
    // client.
    serviceSet.getMessageOperator().addListener(info, client, serviceSet.getModesHandler().getSupportedModes());
    return info;
  }

  @Override
  public void removeListener(ListenerInfo target) throws RemoteException {
    ListenerInfoLocal client = serviceSet.getMessageOperator().translate(target);
    // Locks are freed before the listener is dropped; once it is removed, translate fails for this
    // client.
    serviceSet.getLockManager().releaseAllListenersLocks(client);
    serviceSet.getMessageOperator().removeListener(client, true);
  }

  @Override
  public void openTournament(ListenerInfo source, Id<TournamentInfo> info) throws RemoteException {
    ListenerInfoLocal client = serviceSet.getMessageOperator().translate(source);
    serviceSet.queueTask(new TaskTournament(client, serviceSet, info));
  }

  /**
   * send object with given id back to user. lock is not checked!
   * caller has to take care that server is not modified.
   * @param source
   * @param object
   * @throws RemoteException
   */
  private void requestObject(ListenerInfo source, Id object) throws RemoteException {
    ListenerInfoLocal client = serviceSet.getMessageOperator().translate(source);

    serviceSet.queueTask(new TaskService(client, serviceSet, serviceSet.findService(object), TaskService.Action.REQUEST, object, null));
  }

  @Override
  public void lockObject(ListenerInfo source, Id id) throws RemoteException {
    ListenerInfoLocal client = serviceSet.getMessageOperator().translate(source);
    // Clears the client's collector so that only messages from this call get flushed at the end.
    client.prepareMessageCollector();
    // Locks the id returned by getIdToLock rather than the object id itself; requestLock also
    // returns true when this client already holds the lock, so locking again simply sends the
    // object again.
    if (serviceSet.getLockManager().requestLock(serviceSet.getIdToLock(id), client)) {
      requestObject(client, id);
    } else {
      client.addMessage(new MessageError("server.server.warning.locked", ErrorType.WARNING));
    }
    // Flushes the warning in the denied case; in the granted case the object reply comes from the
    // queued REQUEST task.
    serviceSet.getMessageOperator().sendMessages(client, true);
  }

  @Override
  public void releaseLock(ListenerInfo source, Id id) throws RemoteException {
    ListenerInfoLocal client = serviceSet.getMessageOperator().translate(source);

    // The key removed is the parent id when the id has one, otherwise the id itself, and it has to
    // equal the key stored by requestLock for the lock to go away; the LockManager does not check
    // who owns it.
    serviceSet.getLockManager().releaseLock((id.getParent() == null) ? id : id.getParent(), client);
  }

  /**
   * Also called by MessageOperator.removeListener when a client disconnects.
   */
  public void releaseAllClientLocks(ListenerInfo source) throws RemoteException {
    ListenerInfoLocal client = serviceSet.getMessageOperator().translate(source);
    serviceSet.getLockManager().releaseAllListenersLocks(client);
  }

  @Override
  public void updateObject(ListenerInfo source, Identifiable object, Collection<? extends Identifiable> auxiliaryObjects) throws RemoteException {
    ListenerInfoLocal client = serviceSet.getMessageOperator().translate(source);

    Id lockId = serviceSet.getIdToLock(object.getId());

    // getLockOwner returns null when nobody holds the lock, which also fails the equals test;
    // debug mode skips the check entirely.
    if (!client.equals(serviceSet.getLockManager().getLockOwner(lockId)) && !serviceSet.isDebugMode()) {
      // no or wrong lock
      client.prepareMessageCollector();
      client.addMessage(new MessageError("server.server.warning.accessDenied", ErrorType.WARNING));
      serviceSet.getMessageOperator().sendMessages(client, true);
    } else {
      serviceSet.queueTask(new TaskService(client, serviceSet, serviceSet.findService(object), TaskService.Action.UPDATE, object, auxiliaryObjects));
    }

  }

  @Override
  public void quickUpdate(ListenerInfo source, Identifiable object, Identifiable auxiliaryObject) throws RemoteException {
    ListenerInfoLocal client = serviceSet.getMessageOperator().translate(source);

    // Unlike updateObject, this takes the lock itself, or reuses one the client already holds, so
    // lockObject need not come first.
    if (serviceSet.getLockManager().requestLock(serviceSet.getIdToLock(object.getId()), client)) {
      Id lockId = serviceSet.getIdToLock(object.getId());
      if (!client.equals(serviceSet.getLockManager().getLockOwner(lockId)) && !serviceSet.isDebugMode()) {
        // no or wrong lock
        releaseLock(source, object.getId()); // release auto lock
        client.prepareMessageCollector();
        client.addMessage(new MessageError("server.server.warning.accessDenied", ErrorType.WARNING));
        serviceSet.getMessageOperator().sendMessages(client, true);
      } else {
        serviceSet.queueTask(new TaskService(client, serviceSet, serviceSet.findService(object), TaskService.Action.QUICK_UPDATE,
            object, auxiliaryObject));
      }
    } else {
      client.addMessage(new MessageError("server.server.warning.locked", ErrorType.WARNING));
      serviceSet.getMessageOperator().sendMessages(client, true);
    }
  }

  @Override
  public void drawNewPairing(ListenerInfo source, int round) throws RemoteException {
    ListenerInfoLocal client = serviceSet.getMessageOperator().translate(source);

    // The tournament the client opened through openTournament; every pairing call locks it as a
    // whole.
    Id remoteTournament = client.getRegisteredTournament();

    // Refused if another client holds the tournament or any lock on an object inside it.
    if (serviceSet.getLockManager().requestLock(remoteTournament, client)) {
      // check for paired rounds
      try {
        TournamentInfo tournamentInfo = serviceSet.getServiceTournaments().getInfo(remoteTournament, true);
        // Only an unpaired round is paired; for a round that is already paired, the lock is
        // released and no message is sent.
        if (!tournamentInfo.getState(round).isPaired()) {
          serviceSet.queueTask(new TaskPairing(client, serviceSet, round, TaskPairing.Action.MAKE_PAIRING));
        } else {
          releaseLock(source, remoteTournament);
        }
      } catch (SQLException e) {
        logger.error("failed to get tournament info", e);
        releaseLock(source, remoteTournament);
        client.addMessage(new MessageError("server.common.error.read", ErrorType.EXCEPTION));
        serviceSet.getMessageOperator().sendMessages(client, true);
      }
    } else {
      client.addMessage(new MessageError("server.server.warning.locked", ErrorType.WARNING));
      serviceSet.getMessageOperator().sendMessages(client, true);
    }
  }

  @Override
  public void discardPairing(ListenerInfo source, int round) throws RemoteException {
    ListenerInfoLocal client = serviceSet.getMessageOperator().translate(source);

    Id remoteTournament = client.getRegisteredTournament();

    if (serviceSet.getLockManager().requestLock(remoteTournament, client)) {
      // check for paired rounds
      try {
        TournamentInfo tournamentInfo = serviceSet.getServiceTournaments().getInfo(remoteTournament, true);
        State state = tournamentInfo.getState(round);
        // Discarding is allowed only for a paired round whose results are not yet accounted; any
        // other state just releases the lock.
        if (state.isPaired() && !state.isAccounted()) {
          serviceSet.queueTask(new TaskPairing(client, serviceSet, round, TaskPairing.Action.DISCARD_PAIRING));
        } else {
          releaseLock(source, remoteTournament);
        }
      } catch (SQLException e) {
        logger.error("failed to get tournament info", e);
        releaseLock(source, remoteTournament);
        client.addMessage(new MessageError("server.common.error.read", ErrorType.EXCEPTION));
        serviceSet.getMessageOperator().sendMessages(client, true);
      }
    } else {
      client.addMessage(new MessageError("server.server.warning.locked", ErrorType.WARNING));
      serviceSet.getMessageOperator().sendMessages(client, true);
    }
  }

  @Override
  public void adjustBoardNumbering(ListenerInfo source, int round) throws RemoteException {
    ListenerInfoLocal client = serviceSet.getMessageOperator().translate(source);

    Id remoteTournament = client.getRegisteredTournament();

    if (serviceSet.getLockManager().requestLock(remoteTournament, client)) {
      try {
        TournamentInfo tournamentInfo = serviceSet.getServiceTournaments().getInfo(remoteTournament, true);
        // Board numbers can only be changed on a round that already has a pairing.
        if (tournamentInfo.getState(round).isPaired()) {
          serviceSet.queueTask(new TaskPairing(client, serviceSet, round, TaskPairing.Action.NUMBER_BOARDS));
        } else {
          releaseLock(source, remoteTournament);
        }
      } catch (SQLException e) {
        logger.error("failed to get tournament info", e);
        releaseLock(source, remoteTournament);
        client.addMessage(new MessageError("server.common.error.read", ErrorType.EXCEPTION));
        serviceSet.getMessageOperator().sendMessages(client, true);
      }
    } else {
      client.addMessage(new MessageError("server.server.warning.locked", ErrorType.WARNING));
      serviceSet.getMessageOperator().sendMessages(client, true);
    }
  }

  @Override
  public void setAccounted(ListenerInfo source, int round, boolean accounted) throws RemoteException {
    ListenerInfoLocal client = serviceSet.getMessageOperator().translate(source);

    Id remoteTournament = client.getRegisteredTournament();

    if (serviceSet.getLockManager().requestLock(remoteTournament, client)) {
      try {
        TournamentInfo tournamentInfo = serviceSet.getServiceTournaments().getInfo(remoteTournament, true);
        State state = tournamentInfo.getState(round);
        // Example: if round 3 is already accounted and accounted is true, nothing changes; the
        // lock is released and the method returns without a reply.
        if (state.isAccounted() == accounted) {
          releaseLock(source, remoteTournament);
          return;
        }

        state.setAccounted(accounted);
        // The state is flipped and its id is given the tournament as parent. It then goes through
        // updateObject, which checks the lock owner for getIdToLock of that id and queues an
        // UPDATE task.
        state.getId().setParent(remoteTournament);
        updateObject(source, state, null);
      } catch (SQLException e) {
        logger.error("failed to get tournament info", e);
        releaseLock(source, remoteTournament);
        client.addMessage(new MessageError("server.common.error.read", ErrorType.EXCEPTION));
        serviceSet.getMessageOperator().sendMessages(client, true);
      }
    } else {
      client.addMessage(new MessageError("server.server.warning.locked", ErrorType.WARNING));
      serviceSet.getMessageOperator().sendMessages(client, true);
    }
  }

  /**
   * Lets LocalServer reach the message operator when it disconnects all clients on shutdown.
   */
  protected ServiceSet getServiceSet() {
    return serviceSet;
  }

  @Override
  public void debug(ListenerInfo source, String command, Object argument) throws RemoteException {
    ListenerInfoLocal client = serviceSet.getMessageOperator().translate(source);

    // Any argument other than "on" turns debug mode off; while it is on, updateObject skips its
    // lock owner check.
    if (command.equals("debug mode")) {
      serviceSet.setDebugMode(argument.equals("on"));
    } else if (command.equals("compute scores")) {
      try {
        serviceSet.getServiceTournaments().invalidateRating(client, 0);
      } catch (AllreadyHandledException e) {
        // Wrapped so the remote caller gets the failure as a RemoteException.
        throw new RemoteException("Error: ", e);
      }
    } else if (command.equals("test pairing")) {
      // Expects an Object array holding the round as an Integer first and the list to pair second.
      Object[] array = (Object[]) argument;
      try {
        new TaskPairing(client, serviceSet, (Integer) array[0], TaskPairing.Action.MAKE_PAIRING).testPairing((List) array[1]);
      } catch (AllreadyHandledException e) {
        e.printStackTrace();
      }
    } else if (command.equals("show weights")) {
      try {
        // The argument is the round number as an Integer; the pairing task is created only to run
        // showWeightings, not queued.
        new TaskPairing(client, serviceSet, (Integer) argument, TaskPairing.Action.MAKE_PAIRING).showWeightings();
      } catch (AllreadyHandledException e) {
        e.printStackTrace();
      }

    } else {
      try {
        // Any other command string is passed to the SQL map's update as the statement name, with
        // the client's registered tournament as its parameter.
        serviceSet.getDatabase().getSqlMap().update(command, client.getRegisteredTournament());
      } catch (SQLException e) {
        e.printStackTrace();
      }

    }
  }

}
