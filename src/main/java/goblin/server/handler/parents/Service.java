package goblin.server.handler.parents;

import goblin.common.objects.Id;
import goblin.common.objects.Identifiable;
import goblin.server.AllreadyHandledException;
import goblin.server.communication.ListenerInfoLocal;
import goblin.server.handler.ServiceSet;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public abstract class Service {
	private ServiceSet services;
	
	public Service(ServiceSet services) {
		this.services = services;
	}
	
	public ServiceSet getServices() {
		return services;
	}
	
	public void startTransaction() throws SQLException {
		services.getDatabase().startTransaction();
	}
	
	public void commitTransaction() throws SQLException {
		services.getDatabase().commitTransaction();
	}
	
	public void endTransaction() throws SQLException {
		services.getDatabase().endTransaction();
	}
	
	/**
	 * Creates the given object.
	 * 
	 * @param localInfo
	 * @param object
	 */
	public abstract void createObject(ListenerInfoLocal localInfo, Identifiable object) throws AllreadyHandledException;
	
	/**
	 * Creates all given objects
	 * 
	 * @param localInfo
	 * @param objects
	 */
	public abstract void createAllObjects(ListenerInfoLocal localInfo, List<? extends Identifiable> objects) throws AllreadyHandledException;
	
	/**
	 * Deletes the object.
	 * 
	 * @param localInfo
	 * @param id
	 */
	public abstract void deleteObject(ListenerInfoLocal localInfo, Id id) throws AllreadyHandledException;
	
	/**
	 * Deletes a list of objects.
	 * 
	 * @param localInfo
	 * @param ids
	 */
	public abstract void deleteAllObjects(ListenerInfoLocal localInfo, List<Id> ids) throws AllreadyHandledException;
	
	/**
	 * Requests the object specified by id.
	 * 
	 * @param localInfo
	 * @param id
	 */
	public abstract void requestObject(ListenerInfoLocal localInfo, Id id) throws AllreadyHandledException;
	
	/**
	 * Requests all available objects
	 * 
	 * @param localInfo
	 */
	public abstract void requestAllObjects(ListenerInfoLocal localInfo) throws AllreadyHandledException;
	
	/**
	 * Updates the object with the extra objects.
	 * 
	 * @param localInfo
	 * @param object
	 * @param objects
	 */
	public abstract void updateObject(ListenerInfoLocal localInfo, Identifiable object, Collection<? extends Identifiable> objects) throws AllreadyHandledException;
	
	/**
	 * Updates all objects
	 * 
	 * @param localInfo
	 * @param objects
	 */
	public abstract void updateAllObjects(ListenerInfoLocal localInfo, List<? extends Identifiable> objects) throws AllreadyHandledException;
	
	/**
	 * "Quick" updates an object
	 * 
	 * @param localInfo
	 * @param firstObject
	 * @param lastObject
	 */
	public abstract void updateQuick(ListenerInfoLocal localInfo, Identifiable firstObject, Identifiable lastObject) throws AllreadyHandledException;
}
