package goblin.client.gui.components.mainframe;

import goblin.client.Controller;
import goblin.client.messaging.LocalMessage;
import goblin.client.messaging.MessageProcessor;
import goblin.common.messages.Message;
import goblin.common.messages.MessageConnection;
import goblin.common.messages.MessageItemChanged;

import java.util.Collection;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

/**
 * This is the base class for a goblin panel.
 */
public abstract class BasePanel extends JPanel implements MessageProcessor
{
   private static final Logger logger = Logger.getLogger(BasePanel.class);

   /**
    * True only between preProcessMessages and postProcessMessages, that is, while a batch of
    * messages is being applied.
    */
   private boolean processing; // flag wether messages are processed at the moment
   private Controller controller; // controller object of the application
   private JComponent defaultComponent; // the component that should get the focus initially

   /**
    * The default constructor only needed for extending the class.
    */
   public BasePanel()
   {
   }

   /**
    * The standard constructor.
    * @param controller	the controller
    */
   public BasePanel(Controller controller)
   {
      this.controller = controller;
      // A null controller is allowed; such a panel is never registered and so never receives
      // messages.
      if (controller != null)
         controller.addProcessor(this);
   }

   /**
    * The panel will be notefied, that new messages will arrive. We just set a flag.
    */
   public void preProcessMessages()
   {
      processing = true;
   }
   
   /**
    * All messages to process will be passed. Clear, itemChanged and roundChange will be called.
    * @param messages
    */
   public void processMessages(Collection<Message> messages)
   {
      long time = System.currentTimeMillis();
      // Messages are handled one by one in the order given; message classes not listed below are
      // ignored.
      for(Message message : messages)
      {
         switch (message.getMessageClass())
         {
         case MessageItemChanged.MESSAGE_CLASS: // item changed
            processItemChanged((MessageItemChanged) message);
            break;
         case LocalMessage.MESSAGE_CLASS: // local message
            // The cast relies on every message of that class being a LocalMessage; other local
            // message types are ignored.
            switch (((LocalMessage) message).getMessageType())
            {
            case CLEAR:
               clear();
               break;
            case ROUND_CHANGE:
               roundChange();
               break;
            }
            break;
         // A connection change empties the panel just like a CLEAR message.
         case MessageConnection.MESSAGE_CLASS: // connection changed
            clear();
            break;
         }
      }
      time = System.currentTimeMillis() - time;
      // Only batches taking more than 50 ms are logged, and only at debug level.
      if (time > 50)
         logger.debug("messeage processing needed " + time + " ms in class " + getClass().getName());
   }
   
   /**
    * Each Panel may define this method to findout what to do with a ItemChanged Message.
    * @param message	the item changed message
    */
   protected void processItemChanged(MessageItemChanged message)
   {
   }

   /**
    * This is called, when processing has finished.
    */
   public void postProcessMessages()
   {
      processing = false;
   }

   /**
    * This method should clear the panel. 
    */
   protected abstract void clear();
   
   /**
    * This is called, when the round has changed.
    */
   protected void roundChange()
   {
   }

   /**
    * @return Returns the controller.
    */
   public Controller getController()
   {
      return controller;
   }

   /**
    * @return Returns the processing.
    */
   public boolean isProcessing()
   {
      return processing;
   }

   /**
    * @return the default compontent
    */
   public JComponent getDefaultComponent()
   {
      return defaultComponent;
   }
   
   /**
    * @param defaultComponent The default Component to set.
    */
   protected void setDefaultComponent(JComponent defaultComponent)
   {
      this.defaultComponent = defaultComponent;
   }
   
   /**
    * use this method to modify tables Inputmaps
    * @param table
    */
   protected void custumizeInputMap(JTable table)
   {
	   // The new map has the table's own map as parent, so only F2 and ESCAPE are overridden and
	   // every other key still resolves through the parent. Binding them to "none" names no
	   // action, so these keys no longer start or cancel a cell edit.
	   InputMap map = new InputMap();
	   map.setParent(table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT));
	   map.put(KeyStroke.getKeyStroke("F2"), "none");
	   map.put(KeyStroke.getKeyStroke("ESCAPE"), "none");
	   table.setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,map);
   }
   
}
