package goblin.client.subcontroller;

import goblin.client.messaging.LocalMessage;
import goblin.client.messaging.MessageProcessor;
import goblin.common.interfaces.remote.GoblinServer;
import goblin.common.interfaces.remote.ListenerInfo;
import goblin.common.messages.Message;
import goblin.common.messages.MessageConnection;
import goblin.common.messages.MessageItemChanged;

import java.util.Collection;

/**
 * Base class for sub controllers. Each one registers itself with the bridge when constructed and
 * reacts to messages passed to processMessages.
 */
public abstract class SubController implements MessageProcessor {
    private ControllerServerBridge bridge;
    
    public SubController(ControllerServerBridge bridge) {
        this.bridge = bridge;
        // Registration happens inside the constructor, so creating a sub controller is enough to
        // add it.
        this.bridge.addSubController(this);
    }
    
    protected ControllerServerBridge getBridge() {
        return bridge;
    }
    
    protected GoblinServer getServer() {
        return bridge.getServer();
    }
    
    protected ListenerInfo getListenerInfo() {
        return bridge.getListenerInfo();
    }
    
    protected void publishLocalMessage(Message message) {
        bridge.publishLocalMessage(message);
    }
    
    public void preProcessMessages() {
        // do nothing
    }

    public void postProcessMessages() {
        // do nothing
    }

    /**
     * Messages are handled in the given order. Item messages are cast to MessageItemChanged, and
     * every other class goes to processMessageOther.
     */
    public void processMessages(Collection<Message> messages) {
        for (Message message : messages) {
            // item changed message
            if (message.getMessageClass() == MessageItemChanged.MESSAGE_CLASS)
                processMessageItem((MessageItemChanged)message);
            else
                processMessageOther(message);
        }
    }
    
    /**
     * A CLEAR local message and a connection message both lead to clear(); other classes are ignored
     * here. Overrides call super first so that this still happens.
     */
    protected void processMessageOther(Message message) {
        switch (message.getMessageClass()) {
        case LocalMessage.MESSAGE_CLASS: // local message
            switch (((LocalMessage)message).getMessageType()) {
            case CLEAR:
                // tournament closed, just clear all lists
                clear();
                break;
                
            default:
                // Only fails when assertions are enabled; otherwise unknown local message types
                // are ignored.
                assert false : "unknown message type in LocalMessage";
                break;
            }
            break;
            
        case MessageConnection.MESSAGE_CLASS:
            clear();
            break;
        }
    }

    protected void processMessageItem(MessageItemChanged msg) {
        // do nothing
    }

    /**
     * Override this method to clear lists and local data if current tournament is closed.
     */
    protected void clear() {
        // do nothin'
    }
}
