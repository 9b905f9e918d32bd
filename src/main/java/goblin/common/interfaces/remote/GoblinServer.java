package goblin.common.interfaces.remote;

import goblin.common.objects.Id;
import goblin.common.objects.Identifiable;
import goblin.common.objects.Tournament.TournamentInfo;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;

/**
 * Remote server API. Calls that act for a client take the cookie returned by addListener to
 * identify that client.
 */
public interface GoblinServer extends Remote {

	/**
	 * Registers a listener under clientId. The returned cookie is passed to later calls and
	 * finally to removeListener.
	 */
	public abstract ListenerInfo addListener(String clientId, MessageListener listener)
			throws RemoteException;

	public abstract void removeListener(ListenerInfo cookie) throws RemoteException;

	/**
	 * if another client has this object locked, it is quietly 'stolen' !
	 */
	public abstract void lockObject(ListenerInfo cookie, Id id) throws RemoteException;

	/**
	 * Saves this object, and stores it in the atomic swap object,
	 * so we can undo if store fails!
	 */
	public abstract void updateObject(ListenerInfo cookie, Identifiable object, 
			Collection<? extends Identifiable> swap)
			throws RemoteException;

	/**
	 * Store changes in this object in the datastore;
	 * Don't touch persistency framework (so this one ,must be fast !)
	 */
	public abstract void quickUpdate(ListenerInfo cookie, final Identifiable object, 
			final Identifiable change)
	throws RemoteException;

	/**
	 * If object has id != null, only unlocks this object,
	 * else unlock all objects connected to this client
	 */
	public abstract void releaseLock(ListenerInfo cookie, Id id)
			throws RemoteException;

	/**
	 * Single-object form of createObjects.
	 */
	public abstract void createObject(ListenerInfo cookie, Identifiable object)
			throws RemoteException;

	public abstract void createObjects(ListenerInfo cookie, List<? extends Identifiable> objects)
			throws RemoteException;

	public abstract void deleteObject(ListenerInfo cookie, Id id)
			throws RemoteException;

	public abstract void deleteAllPreliminary(ListenerInfo cookie,
			Id<TournamentInfo> tIdInfo) throws RemoteException;

	/**
	 * Import EGF database to goblin server. All previously known information is thrown away
	 */
	public abstract void importEgfDatabase(ListenerInfo cookie,
			final byte[] data) throws RemoteException;

	/**
	 * Request the EGF database from goblin server: It is returned asynchronously
	 * in a MessageEgf message
	 */
	public abstract void requestEgfDatabase(ListenerInfo cookie)
			throws RemoteException;

	/**
	 * Receive a description of all tournaments that are known to server
	 */
	public abstract Collection<TournamentInfo> getTournaments()
			throws RemoteException;

	public abstract void openTournament(ListenerInfo cookie,
			Id<TournamentInfo> tournamentId) throws RemoteException;

	/**
	 * The next four calls each act on one round, given by its number.
	 */
	public abstract void drawNewPairing(ListenerInfo cookie, int round)
			throws RemoteException;
	
	public abstract void discardPairing(ListenerInfo cookie, int round)
			throws RemoteException;

	public abstract void adjustBoardNumbering(ListenerInfo cookie, int round)
			throws RemoteException;

	public abstract void setAccounted(ListenerInfo cookie, int round, boolean accounted)
			throws RemoteException;

	public abstract void debug(ListenerInfo cookie, String key, Object object)
			throws RemoteException;

}
