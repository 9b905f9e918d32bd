/*
 * Mirrors the ids of known games on the client and offers the server calls that change them. The
 * inherited processMessages loop routes each item-changed message to processMessageItem, which
 * adds or removes the game id in idList. A CLEAR local message or a connection message reaches
 * clear() and empties the list. The query methods read only this list, filtering through each id's
 * object, while the write methods never touch it: a created or deleted game appears here only once
 * a matching item message arrives. Remote failures are logged and turned into local error messages
 * instead of being thrown.
 */
package goblin.client.subcontroller;

import goblin.common.helper.IdList;
import goblin.common.messages.MessageError;
import goblin.common.messages.MessageItemChanged;
import goblin.common.objects.Game.Game;
import goblin.common.objects.Game.Result;
import goblin.common.objects.Id;
import goblin.common.objects.Player.Player;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

public class Games extends SubController {
    private static final Logger logger = Logger.getLogger(Games.class);
    /**
     * Game ids collected from item messages; this is the class's only state, and every query
     * copies or filters it rather than returning it directly.
     */
    private IdList<Game> idList = new IdList<Game>();
    
    public Games(ControllerServerBridge bridge) {
        super(bridge);
    }

    @Override
    protected void clear() {
        super.clear();
        // Runs after super.clear(), so a CLEAR or connection message leaves no game ids from the
        // closed tournament or the lost connection behind.
        idList.clear();
    }
    
    @Override
    protected void processMessageItem(MessageItemChanged msg) {
        super.processMessageItem(msg);
        
        // Only games are tracked. Every change type except DELETE, updates included,
        // goes to addId.
        switch (msg.getIdentifiable().getType()) {
        case Game.TYPE: // game
            switch (msg.getChangeType()) {
            case DELETE:
                idList.removeId(msg.getIdentifiable().getId());
                break;
                
            default:
                idList.addId(msg.getIdentifiable().getId());
                break;
            }
            break;
        }
    }
    
    /** 
     * @return collection of all existing Ids
     */
    public Collection<Id<Game>> getAllGames() {
        // A fresh ArrayList, so callers may modify the result without altering idList.
        return new ArrayList<Id<Game>>(idList.getList());
    }
    
    /**
     * @param roundNumber
     * @return collection of game Ids that match the given round number
     */
    public Collection<Id<Game>> getGames(int roundNumber) {
        Collection<Id<Game>> gameIds = new ArrayList<Id<Game>>();
        // Linear scan over all known games, keeping idList order; with no games or no match the
        // result is an empty list, never null.
        for (Id<Game> gameId: idList.getList())
            if (gameId.getObject().isRound(roundNumber))
                gameIds.add(gameId);
        return gameIds;
    }
    
    /**
     * @param playerId
     * @return collection of game Ids that match the given player Id
     */
    public Collection<Id<Game>> getGames(Id<Player> playerId) {
        Collection<Id<Game>> gameIds = new ArrayList<Id<Game>>();
        // Same scan as the round filter, but each game's object decides whether the player takes
        // part in it.
        for (Id<Game> gameId: idList.getList())
            if (gameId.getObject().isPlayersGame(playerId))
                gameIds.add(gameId);
        return gameIds;
    }
    
    /**
     * the selected game gets locked for editing
     * (to prevent inconsistency during edit actions between different clients)
     * @param object is the description of the game pending edit
     */
    public void editPlayer(Game object) {
        try {
            // Only asks the server for the lock and changes nothing locally; on a RemoteException
            // the user gets a local error message and no lock is requested again.
            getServer().lockObject(getListenerInfo(), object.getId());
        } catch (RemoteException e) {
            logger.error("RemoteException detected:", e);
            publishLocalMessage(new MessageError("controller.communication.error.remote", MessageError.ErrorType.EXCEPTION));
        }
    }
    
    public void createGame(Game object) {
        try {
            getServer().createObject(getListenerInfo(), object);
        } catch (RemoteException e) {
            logger.error("RemoteException detected:", e);
            publishLocalMessage(new MessageError("controller.communication.error.remote", MessageError.ErrorType.EXCEPTION));
        }
    }
        
    public void deleteGame(Game object) {
        try {
            getServer().deleteObject(getListenerInfo(), object.getId());
        } catch (RemoteException e) {
            logger.error("RemoteException detected:", e);
            publishLocalMessage(new MessageError("controller.communication.error.remote", MessageError.ErrorType.EXCEPTION));
        }
    }
    
    public void quickUpdate(Result oldResult, Result newResult) {
        try {
            // Old and new result travel together, so the server receives the state the change
            // starts from as well as the change itself.
            getServer().quickUpdate(getListenerInfo(), oldResult, newResult);
        } catch (RemoteException e) {
            logger.error("RemoteException detected:", e);
            publishLocalMessage(new MessageError("controller.communication.error.remote", MessageError.ErrorType.EXCEPTION));
        }
    }
}
