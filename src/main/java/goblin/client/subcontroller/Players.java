/*
 * Mirrors the ids of known players on the client, kept current by item-changed messages, and wraps
 * the remote calls that create, lock, delete, import and update players. getPlayers and
 * getUnpaired read only the local idList. getUnpaired also asks the Games sub controller, through
 * the bridge, for the games of a round, so its answer depends on both mirrors having seen the same
 * messages. NAME_COMPARATOR gives a case-insensitive order on each player's toString(). Remote
 * failures are logged and published as local error messages, never thrown.
 */
package goblin.client.subcontroller;

import goblin.common.helper.IdList;
import goblin.common.messages.MessageError;
import goblin.common.messages.MessageItemChanged;
import goblin.common.objects.Game.Game;
import goblin.common.objects.Id;
import goblin.common.objects.Player.Player;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

public class Players extends SubController {
    private static final Logger logger = Logger.getLogger(Players.class);
    
    /**
     * Shared comparator with no state; being Serializable lets sorted collections that hold it be
     * serialized as well.
     */
    public static final Comparator<Player> NAME_COMPARATOR = new NameComparator();
    
    /**
     * Player ids taken from item messages; every query below reads from this list.
     */
    private IdList<Player> idList = new IdList<Player>();

    public Players(ControllerServerBridge bridge) {
        super(bridge);
    }
    
    @Override
    protected void processMessageItem(MessageItemChanged msg) {
        super.processMessageItem(msg);
        
        // Only players are tracked. Every change type except DELETE goes to addId.
        switch (msg.getIdentifiable().getType()) {
        case Player.TYPE: // player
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
    
    @Override
    protected void clear() {
        super.clear();
        
        // Emptied after super.clear() whenever a CLEAR local message or a connection message
        // arrives.
        idList.clear();
    }
    
    /**
     * @param isPreliminary
     * @return all players, withOUT preliminary if isPreliminary is passed in as false 
     */
    public Collection<Id<Player>> getPlayers(boolean isPreliminary) {
        // true returns a copy of every player, and false drops those whose object reports
        // isPreliminary(). Example: with ids A (preliminary) and B, true gives [A, B] and false
        // gives [B]. Either way the caller gets a new list.
        if (isPreliminary) {
            // return copy of full list
            return new ArrayList<Id<Player>>(idList.getList());
            
        } else {
            // return a new list containing only the non-preliminary participants
            Collection<Id<Player>> participants = new ArrayList<Id<Player>>();
            for (Id<Player> player: idList.getList()) {
                if (!((player.getObject().isPreliminary())))
                    participants.add(player);
            }
            
            return participants;
        }
    }
    
    /**
     * get list of unpaired players, excluding preliminary dummy players
     * @param previousRound
     * @return players without a real game in the given round
     */
    public Collection<Id<Player>> getUnpaired(int previousRound) {
        // Taken from the Games sub controller through the bridge; it holds only games whose object
        // reports isRound(previousRound).
        Collection<Id<Game>> games = getBridge().getSubGames().getGames(previousRound);
        Collection<Id<Player>> players = new ArrayList<Id<Player>>();
        
        // Preliminary players are skipped outright, so they never appear as unpaired.
        for (Id<Player> player: idList.getList()) {
        	if (!player.getObject().isPreliminary()) {
        		boolean paired = false;
        		// A player counts as paired only if a game both includes them and reports
        		// isReal(). For example, a player whose only game in the round is not real is
        		// still listed as unpaired. The loop stops at the first matching game.
        		for (Id<Game> game: games)
        			if (game.getObject().isPlayersGame(player) && game.getObject().isReal()) {
        				paired = true;
        				break;
        			}
        		if (!paired) 
        			players.add(player);
        	}
        }
        
        return players;        
    }

    public void createPlayer(Player object) {
        try {
            getServer().createObject(getListenerInfo(), object);
        } catch (RemoteException e) {
            logger.error("RemoteException detected:", e);
            publishLocalMessage(new MessageError("controller.communication.error.remote", MessageError.ErrorType.EXCEPTION));
        }
    }
    
    public void editPlayer(Player object) {
        try {
            getServer().lockObject(getListenerInfo(), object.getId());
        } catch (RemoteException e) {
            logger.error("RemoteException detected:", e);
            publishLocalMessage(new MessageError("controller.communication.error.remote", MessageError.ErrorType.EXCEPTION));
        }
    }
    
    public void deletePlayer(Player object) {
        try {
            getServer().deleteObject(getListenerInfo(), object.getId());
        } catch (RemoteException e) {
            logger.error("RemoteException detected:", e);
            publishLocalMessage(new MessageError("controller.communication.error.remote", MessageError.ErrorType.EXCEPTION));
        }
    }

    public void deleteAllPreliminary() {
        try {
            // Needs tournament info to be present: getInfo() is null before any tournament info
            // arrives and after publishTournamentClosed or clear().
            getServer().deleteAllPreliminary(getListenerInfo(), getBridge().getSubTournaments().getInfo().getId());
        } catch (RemoteException e) {
            logger.error("RemoteException detected:", e);
            publishLocalMessage(new MessageError("controller.communication.error.remote", MessageError.ErrorType.EXCEPTION));
        }
    }
    
    public void importPlayers(List<Player> players) {
        try {
            // The whole list goes to the server in one remote call rather than one createObject
            // per player.
            getServer().createObjects(getListenerInfo(), players);
        } catch (RemoteException e) {
            logger.error("RemoteException detected:", e);
            publishLocalMessage(new MessageError("controller.communication.error.remote", MessageError.ErrorType.EXCEPTION));
        }
    }
    
    public void quickUpdate(Player oldPlayer, Player newPlayer) {
        try {
            // Sends the player's before and after state together in a single call.
            getServer().quickUpdate(getListenerInfo(), oldPlayer, newPlayer);
        } catch (RemoteException e) {
            logger.error("RemoteException detected:", e);
            publishLocalMessage(new MessageError("controller.communication.error.remote", MessageError.ErrorType.EXCEPTION));
        }
    }
    
    private static class NameComparator implements Comparator<Player>, Serializable {
        public int compare(Player o1, Player o2) {
            // Compares toString() values ignoring case; for example, "smith" and "Smith" compare
            // as 0. Neither argument may be null.
            return o1.toString().compareToIgnoreCase(o2.toString());
        }        
    }
}
