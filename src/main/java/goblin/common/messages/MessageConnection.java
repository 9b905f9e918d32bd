/*
 * Message for a connection event; it may carry a set of tournament modes, which the SortedSet
 * orders by mode index through TournamentMode.compareTo.
 */
package goblin.common.messages;

import goblin.common.objects.TournamentMode;

import java.util.SortedSet;

public class MessageConnection extends Message {
	
	private static final long serialVersionUID = 1L;
	public static final int MESSAGE_CLASS = 259;

	private Type type;
	
	public static enum Type { REGISTERED, UNREGISTERED, HANGUP, KEEP_ALIVE_TEST, CONNECTING };
	
	private SortedSet<TournamentMode> modes;

	public MessageConnection(Type type) {
		this.type = type;
	}

	/**
	 * Modes stay null when the one-argument constructor is used, so readers of getModes must allow
	 * null.
	 */
	public MessageConnection(Type type, SortedSet<TournamentMode> supportedModes) {
		this(type);
		this.modes = supportedModes;
	}

	public Type getType() {
		return type;
	}
	
	public int getMessageClass() {
		return MESSAGE_CLASS;
	}
	
	public SortedSet<TournamentMode> getModes() {
		return modes;
	}

	public String toString() {
		return "Message: Connection, " + type;
	}
	
	/**
	 * The five types start with distinct letters, giving CR, CU, CH, CK and CC.
	 */
	public String shortString() {
		return "C" + type.toString().charAt(0);
	}

}
