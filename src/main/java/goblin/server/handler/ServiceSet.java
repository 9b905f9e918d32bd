/*
 * Holds the server's shared services and helpers and is handed to each service and task. It routes
 * an id to its service by the id's type, picks the id to lock, and queues tasks on a single-thread
 * executor. It also keeps one IdManager per tournament as an object cache. Each queued task that
 * is not a TaskComputeScores gets a fresh TaskComputeScores for the same listener queued just
 * before it.
 */
package goblin.server.handler;

import goblin.common.helper.IdManager;
import goblin.common.objects.Game.Game;
import goblin.common.objects.Game.Result;
import goblin.common.objects.Id;
import goblin.common.objects.Identifiable;
import goblin.common.objects.Player.Player;
import goblin.common.objects.Tournament.State;
import goblin.common.objects.Tournament.TournamentInfo;
import goblin.server.LockManager;
import goblin.server.MessageOperator;
import goblin.server.database.Database;
import goblin.server.handler.Tasks.TaskComputeScores;
import goblin.server.handler.parents.Service;
import goblin.server.handler.services.ServiceEgf;
import goblin.server.handler.services.ServiceGames;
import goblin.server.handler.services.ServicePlayers;
import goblin.server.handler.services.ServiceTournaments;
import goblin.server.modes.ModesHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServiceSet {
	private ServiceTournaments serviceTournaments;
	private ServiceEgf serviceEgf;
	private ServicePlayers servicePlayers;
	private ServiceGames serviceGames;
	private MessageOperator messageOperator;
	private LockManager lockManager;
	private TaskExecutor executor;
	private ModesHandler modesHandler;
	private Database database;
	private boolean debugMode;
	/**
	 * One IdManager per tournament id, created on first use by getCache.
	 */
	private  HashMap<Id<TournamentInfo>, IdManager>  cache ;  
	public ServiceSet( Database database, File egfBasePath, MessageOperator messageOperator ) throws IOException {
		// The services receive this set before the database, operator, lock manager and executor
		// are assigned, so those are still null during the service constructors.
		serviceTournaments =  new ServiceTournaments( this );
		serviceEgf =  new ServiceEgf( this, egfBasePath );
		servicePlayers =  new ServicePlayers( this );
		serviceGames =  new ServiceGames( this );
		lockManager = new LockManager(); 
		this.database = database;
		this.messageOperator = messageOperator;
		executor = new TaskExecutor();
		modesHandler = new ModesHandler();
		modesHandler.initialize();
		cache = new HashMap<Id<TournamentInfo>,IdManager>();
	}
	public Database getDatabase() {
		return database;
	}
	public ServiceEgf getServiceEgf() {
		return serviceEgf;
	}
	public ServiceGames getServiceGames() {
		return serviceGames;
	}
	public ServicePlayers getServicePlayers() {
		return servicePlayers;
	}
	public ServiceTournaments getServiceTournaments() {
		return serviceTournaments;
	}
	public LockManager getLockManager() {
		return lockManager;
	}
	public MessageOperator getMessageOperator() {
		return messageOperator;
	}
	/**
	 * returns the id that needs to be locked in order to modify the object with given id
	 */
	public Id getIdToLock( Id id ){
		// An id with a parent is locked through that parent; an id without one locks itself.
		return id.getParent() == null ? id : id.getParent();
	}
	
	public Service findService( Id id ){
		// TournamentInfo and State ids go to the tournament service, Player ids to players, and
		// Game and Result ids to games. Any other type gives null.
		if ( TournamentInfo.class.equals( id.getType() )){
			return serviceTournaments;
		}else if ( State.class.equals( id.getType() )){
			return serviceTournaments;
		}else if ( Player.class.equals( id.getType() )){
			return servicePlayers;
		}else if ( Game.class.equals( id.getType() )){
			return serviceGames;
		}else if ( Result.class.equals( id.getType() )){
			return serviceGames;
		}else{
			return null;
		}
	}
	public Service findService( Identifiable object ){
		return findService( object.getId() );
	}
	public void queueTask( GoblinTask goblinTask ){		
		// Whether a repeated score task replaces an earlier pending one depends on
		// TaskExecutor.execute removing an equal container.
		if ( !(goblinTask instanceof TaskComputeScores) ){
		    executor.execute( new GoblinTaskContainer( new TaskComputeScores( goblinTask.getLocalInfo(), this )) );
		}
	    executor.execute(  new GoblinTaskContainer(goblinTask) );
	}
	public ModesHandler getModesHandler() {
		return modesHandler;
	}
	public boolean isDebugMode() {
		return debugMode;
	}
	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}
	
	public <T extends Identifiable> T getCachedObject( Id<T> id, Id<TournamentInfo> tournamentId){
		// The cache lookup goes through getCache, which creates an empty IdManager for a
		// tournament not seen before.
		return getCache( tournamentId ).requestObject( id );
	}
	public void updateCache( List<Identifiable> list, Id<TournamentInfo> tournamentId){
		getCache( tournamentId ).translateIds( list );
	}
	public void updateCache( Identifiable object, Id<TournamentInfo> tournamentId){
		// Wraps the single object in a list so both overloads share translateIds.
		List<Identifiable> l = new ArrayList<Identifiable>();
		l.add( object );
		updateCache( l, tournamentId);
	}
	private IdManager getCache(Id<TournamentInfo> tournamentId) {
		// A null tournament id is a valid HashMap key and gets its own cache.
		if ( cache.containsKey( tournamentId )){
			return cache.get( tournamentId );
		}else{
			IdManager im = new IdManager();
			cache.put( tournamentId, im );
			return im;
		}
	}
}
