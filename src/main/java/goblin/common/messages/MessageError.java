/*
 * Message with display text, a severity and optional parameters for that text.
 */
package goblin.common.messages;

public class MessageError extends Message {
	
	public static final int MESSAGE_CLASS = 257;
	private static final long serialVersionUID = 1L;

	public enum ErrorType { EXCEPTION, WARNING, INFO }

	/**
	 * Message to display ( from exception(es) )
	 */
	private String message;
	private ErrorType errorType;
	private Object [] params;
	
	public MessageError(String msg, ErrorType errorType) {
		this.errorType = errorType;
		this.message = msg;
	}

	/**
	 * A call with only text and type picks the other constructor, which leaves params null, so
	 * getParams may return null.
	 */
	public MessageError(String msg, ErrorType errorType, Object...params) {
		this.errorType = errorType;
		this.message = msg;
		this.params = params;
	}

	/**
	 * @return the errorType
	 */
	public ErrorType getErrorType() {
		return errorType;
	}

	public String getMessage() {
		return message;
	}

	public int getMessageClass() {
		return MESSAGE_CLASS;
	}
	
	public String toString() {
		return "Message: Error, " + errorType + ", " + message;
	}
	
	public Object[] getParams() {
		return params;
	}

	/**
	 * Gives XE, XW or XI, one tag per severity.
	 */
	public String shortString() {
		return "X" + errorType.toString().charAt(0);
	}

	
}
