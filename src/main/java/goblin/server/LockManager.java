package goblin.server;

import goblin.common.objects.Id;
import goblin.server.communication.ListenerInfoLocal;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * manage server locks.
 */
public class LockManager {

  private static final Logger logger = Logger.getLogger(LockManager.class);
  private HashMap<Id, ListenerInfoLocal> locks = new HashMap<Id, ListenerInfoLocal>();

  /**
   * try to lock the object with given id for client.
   * @param objectId object to check
   * @param client locker
   * @return true if lock was acquired or is already held by client
   */
  public synchronized boolean requestLock(Id objectId, ListenerInfoLocal client) {
    synchronized (locks) {
      if (locks.containsKey(objectId) && locks.get(objectId).equals(client)) {
        logger.info("locked " + objectId + ", lock allready hold");
        return true;
      }

      // see if any item of requested tournament is locked
      if (objectId.equals(client.getRegisteredTournament())) {
        // may allready occur - if so - we have a lock to whole tournament and thus have to wait
        for (ListenerInfoLocal lock : locks.values()) {
          if (objectId.equals(lock.getRegisteredTournament()) && !lock.equals(client)) {
            logger.debug("denied lock to tournament " + objectId);
            return false;
          }
        }
      } else {
        // check if whole tournament is locked
        if (locks.containsKey(client.getRegisteredTournament())) {
          // => no lock to something inside
          logger.debug("denied lock to " + objectId + " because whole tournament is locked");
          return false;
        }
      }

      if (!locks.containsKey(objectId)) {
        locks.put(objectId, client);
        logger.debug("locked " + objectId);
        return true;
      } else {
        logger.debug("denied lock to " + objectId + " because locked by some other client");
        return false;
      }
    }
  }

  /**
   * return owner of lock for given object.
   * @param object
   * @return owner, null if nobody has lock
   */
  public ListenerInfoLocal getLockOwner(Id object) {
    return locks.get(object);
  }

  /**
   * release lock.
   * @param client lock owner
   * @param lockObject object to release
   */
  public synchronized void releaseLock(Id lockObject, ListenerInfoLocal client) {
    // just to be sure!
    synchronized (locks) {
      locks.remove(lockObject);
      logger.debug("released lock to " + lockObject);
    }
  }

  /**
   * release all locks from this listener.
   * @param client
   */
  public synchronized void releaseAllListenersLocks(ListenerInfoLocal client) {
    synchronized (locks) {
      for (Iterator<ListenerInfoLocal> it = locks.values().iterator(); it.hasNext();) {
        if (it.next().equals(client)) {
          it.remove();
        }
      }
    }
  }

}
