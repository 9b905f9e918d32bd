package goblin.common.messages;

import goblin.common.objects.Id;
import goblin.common.objects.Identifiable;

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
		case 25: clas = "G"; break;
		case 16: clas = "Pl"; break;
		case 26: clas = "R"; break;
		case 29: clas = "Pr"; break;
		case 24: clas = "I"; break;
		case 27: clas = "Sc"; break;
		case 28: clas = "St"; break;
		}
		// For example, a CHANGE on type 25 gives "CCG" and a DELETE on type 16 gives "CDPl".
		// ChangeType first letters are all distinct.
		return "C" + changeType.toString().charAt(0) + clas;
	}
}
