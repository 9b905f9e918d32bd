package goblin.client.subcontroller;

import goblin.client.connector.ConnectionInfo;
import goblin.client.i18n.I18N;
import goblin.client.messaging.MessageProcessor;
import goblin.common.interfaces.remote.GoblinServer;
import goblin.common.interfaces.remote.ListenerInfo;
import goblin.common.messages.Message;

/**
 * Interface for accessing controller methods and all sub controllers from a sub controller.
 */
public interface ControllerServerBridge {

    /**
     * Returns the remote server.
     * @return the remote server.
     */
    GoblinServer getServer();
    
    /**
     * Returns the listener info.
     * 
     * @return the listener info.
     */
    ListenerInfo getListenerInfo();

    /**
     * Publish a local message.
     * @param message the local message.
     */
    void publishLocalMessage(Message message);

    /**
     * Adds an additional processor to the controller.
     * @param processor the processor.
     */
    void addProcessor(MessageProcessor processor);
    
    /**
     * Adds a sub controller.
     * @param subController the sub controller.
     */
    void addSubController(SubController subController);
    
    /**
     * Deletes a sub controller.
     * @param subController the sub controller.
     */
    void deleteSubController(SubController subController);

    /**
     * Returns the connection informations.
     * @return the connection informations.
     */
    ConnectionInfo getConnectionInfo();
    
    /**
     * Returns the Games.
     * @return the Games.
     */
    Games getSubGames();
    
    /**
     * Returns the Players.
     * @return the Players.
     */
    Players getSubPlayers();
    
    /**
     * Returns the Tournaments.
     * @return the Tournaments.
     */
    Tournaments getSubTournaments();

    /**
     * Returns the Egf.
     * @return the Egf.
     */
    Egf getSubEgf();
    
    /**
     * Returns the i18n handler.
     * @return the i18n handler.
     */
    I18N getI18n();
}
