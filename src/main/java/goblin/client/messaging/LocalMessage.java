/*
 * A client-side message that carries one MessageType and reports message class 1003.
 */
package goblin.client.messaging;

import goblin.common.messages.Message;

public class LocalMessage extends Message
{
    private static final long serialVersionUID = 1L;

    public final static int   MESSAGE_CLASS    = 1003;

    private MessageType       messageType;

    public LocalMessage(MessageType type)
    {
        messageType = type;
    }

    @Override
    public int getMessageClass()
    {
        return MESSAGE_CLASS;
    }

    public MessageType getMessageType()
    {
        return messageType;
    }

    public static enum MessageType
    {
        CLEAR, ROUND_CHANGE, TEST_FINISHED, TEST_FAILED,
    }

    @Override
    public String shortString()
    {
        // Gives "L" plus the first letter of the type, e.g. ROUND_CHANGE gives "LR"; TEST_FINISHED
        // and TEST_FAILED both give "LT".
        return "L" + messageType.toString().charAt(0);
    }
}
