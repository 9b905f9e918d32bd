/*
 * Message announcing that scores were computed or that a pairing was made or discarded.
 */
package goblin.common.messages;

public class MessageNotification extends Message {
	
	private static final long serialVersionUID = 1L;
	public static final int MESSAGE_CLASS = 260;
	public static enum Type { COMPUDED_SCORES, MADE_PAIRING, DISCARDED_PAIRING };

	private Type type;

	public MessageNotification(Type type) {
		super();
		this.type = type;
	}

	public int getMessageClass() {
		return MESSAGE_CLASS;
	}

	/**
	 * @return the type
	 */
	public Type getType() {
		return type;
	}
	public String toString() {
		return "Message: Notification, " + type;
	}

	/**
	 * The three types start with distinct letters, giving NC, NM or ND.
	 */
	public String shortString() {
		return "N" + type.toString().charAt(0);
	}

}
