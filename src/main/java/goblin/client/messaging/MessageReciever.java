/*
 * RMI callback object that receives published message lists and passes them on to the Controller
 * on the Swing event dispatch thread.
 */
package goblin.client.messaging;

import goblin.client.Controller;
import goblin.common.interfaces.remote.MessageListener;
import goblin.common.messages.Message;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;

import javax.swing.SwingUtilities;

public class MessageReciever extends UnicastRemoteObject implements MessageListener
{
    private static final long serialVersionUID = -4740891255384001764L;
    private Controller controller;
    
    /**
     * The UnicastRemoteObject superclass constructor exports this object for remote calls, which
     * is why it can throw RemoteException.
     */
    public MessageReciever(Controller controller) throws RemoteException
    {
        this.controller = controller;
    }

    @Override
    public void messagePublished(final List<Message> messages) throws RemoteException
    {
        // Returns to the remote caller at once; the controller handles the list later, on the
        // event thread.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run()
            {
                controller.messagePublished(messages);
            }});
    }

}
