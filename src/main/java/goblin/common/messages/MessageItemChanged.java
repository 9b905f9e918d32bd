package goblin.common.messages;

import goblin.common.objects.Game.Game;
import goblin.common.objects.Game.Result;
import goblin.common.objects.Id;
import goblin.common.objects.Identifiable;
import goblin.common.objects.Player.Player;
import goblin.common.objects.Player.Score;
import goblin.common.objects.Tournament.State;
import goblin.common.objects.Tournament.TournamentInfo;
import goblin.common.objects.Tournament.TournamentProperties;

public class MessageItemChanged extends Message {
	
	private static final long serialVersionUID = 1L;
	public static final int MESSAGE_CLASS = 256;
	
	public static enum ChangeType { NEW, CHANGE, DELETE, EDIT, REQUESTED };
	
	Identifiable identifiable;
	ChangeType changeType;
	/**
	 * Id this message answers for. It equals the identifiable's own id unless the three-argument
	 * constructor was used.
	 */
	Id requestedObject;
	
	/**
	 * One idable is changed; the requested object is the idable itself
	 * @param identifiable
	 * @param changeType
	 */
	public MessageItemChanged(Identifiable identifiable, ChangeType changeType) {
		// identifiable must not be null, since its id becomes the requested object.
		this(identifiable, changeType, identifiable.getId());
	}

	/**
	 * @param identifiable
	 * @param changeType
	 * @param requestedObject
	 */
	public MessageItemChanged(Identifiable identifiable, ChangeType changeType,
			Id requestedObject) {
		super();
		this.identifiable = identifiable;
		this.changeType = changeType;
		this.requestedObject = requestedObject;
	}

	/**
	 * @return the changeType
	 */
	public ChangeType getChangeType() {
		return changeType;
	}
	/**
	 * @return the identifiable
	 */
	public Identifiable getIdentifiable() {
		return identifiable;
	}

	/**
	 * @return the requestedObject
	 */
	public Id getRequestedObject() {
		return requestedObject;
	}

	public int getMessageClass() {
		return MESSAGE_CLASS;
	}

	public String toString() {
		// Throws NullPointerException if identifiable is null.
		return "Message: ItemChanged, " + changeType + ", " + identifiable.getId();
	}
	
	public String shortString() {
		String clas = "?";
		// abbreviation by identifiable type code
		switch (identifiable.getType()) {
		case Game.TYPE: clas = "G"; break;
		case Player.TYPE: clas = "Pl"; break;
		case Result.TYPE: clas = "R"; break;
		case TournamentProperties.TYPE: clas = "Pr"; break;
		case TournamentInfo.TYPE: clas = "I"; break;
		case Score.TYPE: clas = "Sc"; break;
		case State.TYPE: clas = "St"; break;
		}
		// For example, a CHANGE on a game gives "CCG" and a DELETE on a player gives "CDPl".
		// ChangeType first letters are all distinct.
		return "C" + changeType.toString().charAt(0) + clas;
	}
}
