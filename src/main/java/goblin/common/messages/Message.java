/*
 * Base for serializable messages: each subclass returns a fixed class code (256 to 260 here) and a
 * short letter tag, which the static shortString joins to log a batch compactly.
 */
package goblin.common.messages;

import goblin.common.objects.Id;

import java.io.Serializable;
import java.util.Collection;

public abstract class Message implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * filled in by server
	 */
	private Id affectsTournament = null;
	
	public Id getAffectsTournament() {
		return affectsTournament;
	}
	public void setAffectsTournament(Id affectsId) {
		this.affectsTournament = affectsId;
	}
	public String toString() {
		return "Message: custom";
	}
	public abstract String shortString();
	
	/**
	 * Accessor to get message type 
	 */
	public abstract int getMessageClass();

	/**
	 * Each tag is prefixed with ", " and substring(2) drops the first one, so tags CR and EU give
	 * "[CR, EU]". The empty case returns early because substring(2) would throw on an empty
	 * string. Length is checked before appending, so the text may pass 100 characters by one tag
	 * before ", ..." ends it.
	 */
	public static String shortString(Collection<Message> messages) {
		if (messages.isEmpty()) {
			return "[]";
		} 
		String strip = "";
		nextMessage:
		for (Message msg : messages) {
			if (strip.length() >= 100) {
				strip += ", ...";
				break nextMessage;
			} else {
				strip += ", " + msg.shortString();
			}
		}
		return "[" + strip.substring(2) + "]";
	}


}
