/*
 * Callbacks that a MessageDistributor calls for each batch: pre, then the messages, then post.
 */
package goblin.client.messaging;

import goblin.common.messages.Message;

import java.util.Collection;

public interface MessageProcessor
{
    public void preProcessMessages();

    public void processMessages(Collection<Message> messages);

    public void postProcessMessages();
}
