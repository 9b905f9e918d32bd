/*
 * Sends each batch of messages to the registered processors in three rounds: every pre step, then
 * every processor handles the batch, then every post step. Registration and distribution are
 * synchronized on the distributor, and a processor equal to one already registered is not added
 * again.
 */
package goblin.client.messaging;

import goblin.common.messages.Message;

import java.util.Collection;
import java.util.Vector;

public class MessageDistributor
{
    private Vector<MessageProcessor> processors = new Vector<MessageProcessor>();

    public synchronized void addProcessor(MessageProcessor processor)
    {
        if (processor == null)
            throw new NullPointerException();

        if (!processors.contains(processor))
            processors.add(processor);
    }

    public synchronized void removeProcessor(MessageProcessor processor)
    {
        processors.remove(processor);
    }

    @SuppressWarnings("unchecked")
    public synchronized void processMessages(Collection<Message> messages)
    {
        // Iterates a snapshot, so a processor that adds or removes processors from its callbacks
        // (which the same thread can do despite the lock) only changes later batches.
        Vector<MessageProcessor> clone = (Vector<MessageProcessor>) processors.clone();
        for (MessageProcessor processor : clone)
        {
            processor.preProcessMessages();
        }
        for (MessageProcessor processor : clone)
        {
            processor.processMessages(messages);
        }
        for (MessageProcessor processor : clone)
        {
            processor.postProcessMessages();
        }
    }
}
