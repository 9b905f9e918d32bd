/*
 * Identifies a connected client by name and collects, per thread, the messages to return to it.
 * Equality and hashing use only the name. A task first calls prepareMessageCollector and then
 * addMessage, and getMessages hands back a copy of what was collected. While a tournament is
 * registered, NEW, CHANGE and DELETE change messages added here are stamped with it.
 */
package goblin.server.communication;

import goblin.common.interfaces.remote.ListenerInfo;
import goblin.common.messages.Message;
import goblin.common.messages.MessageError;
import goblin.common.messages.MessageItemChanged;
import goblin.common.objects.Id;
import goblin.common.objects.Tournament.TournamentInfo;
import goblin.server.AllreadyHandledException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListenerInfoLocal implements Serializable, ListenerInfo {
	private static final long serialVersionUID = 1L;
	private String name;

	private transient Id<TournamentInfo> registeredTournament;
	
	/**
	 * One collector per thread: the RMI threads and the task thread collect and send their replies
	 * apart, so one never wipes the other's.
	 */
	private transient ThreadLocal<List<Message>> messages = ThreadLocal.withInitial(ArrayList::new);
	
	
	public ListenerInfoLocal( String name ){
		this.name = name;
		registeredTournament = null;
	}

	public Id<TournamentInfo> getRegisteredTournament() {
		return registeredTournament;
	}

	public void setRegisteredTournament(Id<TournamentInfo> registeredTournament) {
		this.registeredTournament = registeredTournament;
	}

	@Override
	public String toString(){
		return name;	
	}

	@Override
	public boolean equals(Object o) {
		try{
			// A failed cast for a non-ListenerInfoLocal, or a NullPointerException for a null
			// argument, is caught and gives false.
			return ((ListenerInfoLocal)o).name.equals( name );
		}catch (Exception e) {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Returns a copy of the current thread's collector.
	 */
	public List<Message> getMessages() {
		return new ArrayList<>( messages.get() );
	}
	
	public void prepareMessageCollector(){
		messages.set( new ArrayList<>() );
	}
	public void addMessage( Message m ){
		// Only NEW, CHANGE and DELETE changes are stamped, and the stamp may be null when no
		// tournament is registered. Other change types and other messages go in as they are.
		if ( m instanceof MessageItemChanged ){
			switch ( ((MessageItemChanged)m).getChangeType() ) {
			case NEW: 
			case CHANGE: 
			case DELETE: 
				m.setAffectsTournament( registeredTournament );
				break;
			default:
				break;
			}
		}
		messages.get().add( m );
	}
	/**
	 * Leaves one error reply as the current thread's only message, then throws, so callers can
	 * unwind knowing the client has already been told.
	 */
	public void throwAllreadyHandledException( String messageId, MessageError.ErrorType errorType ) throws AllreadyHandledException{
		// Clearing first drops any replies gathered before the failure, so only the error goes
		// out.
		prepareMessageCollector();
		messages.get().add( new MessageError( messageId, errorType ) );
		throw new AllreadyHandledException();
	}
}
