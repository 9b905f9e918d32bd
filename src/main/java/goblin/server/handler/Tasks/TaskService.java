/*
 * A task that dispatches one requested action to a given Service and returns null. For each action
 * except DELETE_PRELIM, the runtime type of the stored object picks the call: a single Id or
 * Identifiable goes to the per-object method, and anything else is cast to a list and goes to the
 * bulk method. Single-object UPDATE and QUICK_UPDATE release the lock for that object in a finally
 * block. DELETE_PRELIM locks and deletes the preliminary players found for an id, then releases
 * their locks.
 */
package goblin.server.handler.Tasks;

import goblin.common.objects.Id;
import goblin.common.objects.Identifiable;
import goblin.common.objects.Player.Impl.PlayerImpl;
import goblin.server.AllreadyHandledException;
import goblin.server.communication.ListenerInfoLocal;
import goblin.server.handler.GoblinTask;
import goblin.server.handler.ServiceSet;
import goblin.server.handler.parents.Service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TaskService extends GoblinTask {
	public static enum Action {
		CREATE,
		DELETE,
		REQUEST,
		UPDATE,
		QUICK_UPDATE,
		DELETE_PRELIM
	}
	
	private Service service;
	private Action action;
	/**
	 * Holds either one Id or Identifiable, or a List of them, depending on the action. The casts
	 * are unchecked, so a value of any other type fails with ClassCastException when call runs.
	 */
	private Object object;
	/**
	 * A Collection of Identifiable for UPDATE, a single Identifiable for QUICK_UPDATE, and ignored
	 * by the other actions.
	 */
	private Object associatedObjects;
	
	public TaskService(ListenerInfoLocal localInfo, ServiceSet services, Service service, Action action, Object object, Object associatedObjects) {
		super(localInfo, services);
		
		this.service = service;
		this.action = action;
		this.object = object;
		this.associatedObjects = associatedObjects;
	}

	@Override
	public Object call() throws AllreadyHandledException {
		switch (action) {
			case CREATE:
				// A null object fails instanceof, so it goes to the bulk branch as a null list.
				if (object instanceof Identifiable)
					service.createObject(getLocalInfo() , (Identifiable) object);
				else
					service.createAllObjects(getLocalInfo(), (List<Identifiable>) object);
					
				break;
			case DELETE:
				if (object instanceof Id)
					service.deleteObject(getLocalInfo(), (Id) object);
				else
					service.deleteAllObjects(getLocalInfo(), (List<Id>) object);
					
				break;
			// Any object that is not an Id, including null, requests every object.
			case REQUEST:
				if (object instanceof Id)
					service.requestObject(getLocalInfo(), (Id) object);
				else
					service.requestAllObjects(getLocalInfo());
					
				break;
			case UPDATE:
				if (object instanceof Identifiable) {
					Identifiable realObject = (Identifiable) object;
					
					try {
						service.updateObject(getLocalInfo(), realObject, (Collection<Identifiable>) associatedObjects);
					} finally {
						// The lock key comes from getIdToLock on the object's id, not from the id
						// itself. It is released even when updateObject throws, so a failed update
						// still gives back the lock.
						getServices().getLockManager().releaseLock(getServices().getIdToLock(realObject.getId()), getLocalInfo());
					}
				} else 
					service.updateAllObjects(getLocalInfo(), (List<Identifiable>) object);
				break;
			case QUICK_UPDATE:
				if (object instanceof Identifiable) {
					Identifiable realObject = (Identifiable) object;
					
					try {
						service.updateQuick(getLocalInfo(), realObject, (Identifiable) associatedObjects);
					} finally {
						getServices().getLockManager().releaseLock(getServices().getIdToLock(realObject.getId()), getLocalInfo());
					}
				} else 
					service.updateAllObjects(getLocalInfo(), (List<Identifiable>) object);
				break;
			case DELETE_PRELIM:
				// The object must be an Id here, since it is cast without a check.
				List<PlayerImpl> players = getServices().getServicePlayers().getAllPlayers(getLocalInfo(), (Id) object);
				List<Id> preliminaryToDelete = new ArrayList<Id>();
				
				// Only preliminary players whose lock request succeeds are collected. Players
				// already locked elsewhere are skipped rather than waited for.
				for (PlayerImpl player : players)
					if (player.isPreliminary())
						if (getServices().getLockManager().requestLock(player.getId(), getLocalInfo()))
							preliminaryToDelete.add(player.getId());
				
				try {
					// With nothing locked, the player service is not called at all.
					if (preliminaryToDelete.size() != 0)
						getServices().getServicePlayers().deleteAllObjects(getLocalInfo(), preliminaryToDelete);
				} finally {
					// This releases exactly the locks taken above, even if the bulk delete throws.
					for (Id id : preliminaryToDelete)
						getServices().getLockManager().releaseLock(id, getLocalInfo());
				}
		}
		
		return null;
	}
}
