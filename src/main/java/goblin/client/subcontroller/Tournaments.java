/*
 * Holds the client's view of the current tournament: its TournamentInfo, the round selected for
 * display and the tournament modes handed in by a caller. Every TournamentInfo item message
 * replaces info. Creating or opening a tournament, or a DELETE of its info, first sets info to
 * null and publishes a CLEAR local message, so that sub controllers empty their lists. After each
 * message batch, postProcessMessages pulls selectedRound back into the range the info allows. The
 * remaining methods forward pairing, accounting, board numbering, deletion and updates to the
 * remote server, logging failures and publishing them as local error messages.
 */
package goblin.client.subcontroller;

import goblin.client.export.RankingTableExport;
import goblin.client.i18n.I18N;
import goblin.client.messaging.LocalMessage;
import goblin.common.messages.MessageError;
import goblin.common.messages.MessageItemChanged;
import goblin.common.objects.Id;
import goblin.common.objects.Tournament.State;
import goblin.common.objects.Tournament.TournamentInfo;
import goblin.common.objects.TournamentMode;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.SortedSet;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class Tournaments extends SubController {
    private static final Logger logger = Logger.getLogger(Tournaments.class);
    /**
     * Null while no tournament is open; it is set from item messages and reset by
     * publishTournamentClosed and clear().
     */
    private TournamentInfo info;
    /**
     * 0 means no round is selected. postProcessMessages caps the value at getRounds() and replaces
     * 0 with a round derived from the info.
     */
    private int selectedRound;
    /**
     * No message sets this field; only setSupportedModes changes it, so it stays null until a
     * caller supplies the modes.
     */
    private SortedSet<TournamentMode> supportedModes;
    
    public Tournaments(ControllerServerBridge bridge) {
        super(bridge);
    }
    
    public TournamentInfo getInfo() {
    	return info;
    }
    
    public void createTournament(TournamentInfo info) {
        try {
            // Local lists are emptied before the request, so items that arrive afterwards are not
            // mixed with those of the previous tournament.
            publishTournamentClosed();
            
            getServer().createObject(getListenerInfo(), info);
        } catch (RemoteException e) {
            logger.error("RemoteException detected:", e);
            publishLocalMessage(new MessageError("controller.communication.error.remote", MessageError.ErrorType.EXCEPTION));
        }
    }
    
    public void openTournament(Id<TournamentInfo> tournamentId) {
    	try {
    	    // Same order as in createTournament: the local state is cleared before the server is
    	    // asked to open another tournament.
    	    publishTournamentClosed();
    	    
    		getServer().openTournament(getListenerInfo(), tournamentId);
    	} catch (RemoteException e) {
    		logger.error("RemoteException detected:", e);
    		publishLocalMessage(new MessageError("controller.communication.error.remote", MessageError.ErrorType.EXCEPTION));
    	}
    }
    
    public void deleteTournament() {
        try {
            // Relies on info being set. Local lists are cleared only later, when the DELETE item
            // message for the tournament info comes back through processMessageItem.
            getServer().deleteObject(getListenerInfo(), info.getId());
        } catch (RemoteException e) {
            logger.error("RemoteException detected:", e);
            publishLocalMessage(new MessageError("controller.communication.error.remote", MessageError.ErrorType.EXCEPTION));
        }
    }
    
    public void renumberBoards(int startBoardNumber) {
        try {
            getServer().adjustBoardNumbering(getListenerInfo(), startBoardNumber);
        } catch (RemoteException e) {
            logger.error("RemoteException detected:", e);
            publishLocalMessage(new MessageError("controller.communication.error.remote", MessageError.ErrorType.EXCEPTION));
        }
    }

    /**
     * Used by createTournament, openTournament and a DELETE of the tournament info; it only resets
     * local state and never contacts the server.
     */
    private void publishTournamentClosed() {
        // send local CLEAR message to let all subscribed listeners know that 
        // the current tournament was closed
        // first clear info...
        info = null;
        // ...so all listeners will find info=null when called
        publishLocalMessage(new LocalMessage(LocalMessage.MessageType.CLEAR));
    }

    @Override
    protected void processMessageItem(MessageItemChanged msg) {
        super.processMessageItem(msg);
        
        // tournament info
        if (msg.getIdentifiable().getType() == TournamentInfo.TYPE) {
        	// Any TournamentInfo item replaces info, including a DELETE, after which
        	// publishTournamentClosed nulls it again straight away.
        	info = (TournamentInfo)msg.getIdentifiable();
        	if (msg.getChangeType() == MessageItemChanged.ChangeType.DELETE) 
        	    publishTournamentClosed();
        }
    }
    
    @Override
    public void postProcessMessages() {
        super.postProcessMessages();
        
        if (info != null) {
	        // Example: with 5 rounds and selectedRound 7, the selection drops to 5.
	        if (selectedRound > info.getRounds())
	            selectedRound = info.getRounds();
	        // Example: if selectedRound is 0 and the maximum paired round is 3, it becomes 3; if
	        // nothing is paired yet (maximum 0), Math.max makes it 1.
	        if (selectedRound == 0)
	        	selectedRound = Math.max(1, info.getMaximumPairedRound());
        } else {
        	// With no tournament open, the selection goes back to none.
        	selectedRound = 0;
        }
    }

    @Override
    protected void clear() {
        super.clear();
        // Only info is reset here; selectedRound is set to 0 on the next postProcessMessages,
        // because info is then null.
        info = null;
    }
    
    public Collection<TournamentInfo> getTournamentsList() throws Exception {
    	try {
    		return getServer().getTournaments();
    	} catch (RemoteException e) {
    		logger.error("RemoteException detected:", e);
    		// Turns the RemoteException into a plain Exception carrying the translated text from
    		// the bridge's I18N, so the caller handles reporting and no local error message is
    		// published.
    		throw new Exception(getBridge().getI18n().get("controller.communication.error.tournament"));
    	}
    }
    
    public void doPairing(int roundNumber) {
        try {
            getServer().drawNewPairing(getListenerInfo(), roundNumber);
        } catch (RemoteException e) {
            logger.error("RemoteException detected:", e);
            publishLocalMessage(new MessageError("controller.communication.error.remote", MessageError.ErrorType.EXCEPTION));
        }        
    }
    
    public void discardPairing(int roundNumber) {
        try {
            getServer().discardPairing(getListenerInfo(), roundNumber);
        } catch (RemoteException e) {
            logger.error("RemoteException detected:", e);
            publishLocalMessage(new MessageError("controller.communication.error.remote", MessageError.ErrorType.EXCEPTION));
        }
    }
    
    public Document exportToXml(I18N i18n) throws ParserConfigurationException {
        try {
            // The export reads its data through the bridge and covers the currently selected
            // round.
            RankingTableExport export = new RankingTableExport(getBridge(), getSelectedRound(), i18n);
            return export.exportToXml();
        } catch (ParserConfigurationException e) {
            // log error and rethrow
            logger.error("Failed to export to xml:", e);
            // Rethrown after logging so the caller still sees the failure.
            throw e;
        }
    }

    public SortedSet<TournamentMode> getSupportedModes() {
        return supportedModes;
    }

    public void setSupportedModes(SortedSet<TournamentMode> supportedModes) {
        this.supportedModes = supportedModes;
    }
    
    public int getSelectedRound() {
        return selectedRound;
    }

    public void setSelectedRound(int selectedRound) {
    	// Calls with a round above getRounds(), or made while no tournament is open, are ignored,
    	// and no ROUND_CHANGE is published for them.
    	if (info != null && selectedRound <= info.getRounds()) {
    		this.selectedRound = selectedRound;
    		// Published only after the field has changed, so listeners that read
    		// getSelectedRound() see the new round.
    		publishLocalMessage(new LocalMessage(LocalMessage.MessageType.ROUND_CHANGE));
    	}
    }

    public void account(int round, boolean accounted) {
        try {
            getServer().setAccounted(getListenerInfo(), round, accounted);
        } catch (RemoteException e) {
            logger.error("RemoteException detected:", e);
            publishLocalMessage(new MessageError("controller.communication.error.remote", MessageError.ErrorType.EXCEPTION));
        }
    }
    
    public void quickUpdate(State oldObject, State newObject) {
        // The parent is set on the caller's own State id before the remote call, so it stays set
        // even if the call fails.
        try {
            // set parent of the id to the tournament before sending
            oldObject.getId().setParent(oldObject.getTournament());
            
            getServer().quickUpdate(getListenerInfo(), oldObject, newObject);
        } catch (RemoteException e) {
            logger.error("RemoteException detected:", e);
            publishLocalMessage(new MessageError("controller.communication.error.remote", MessageError.ErrorType.EXCEPTION));
        }
    }

    public void quickUpdate(TournamentInfo oldObject, TournamentInfo newObject) {
        try {
            // Unlike the State overload, no id parent is set before sending.
            getServer().quickUpdate(getListenerInfo(), oldObject, newObject);
        } catch (RemoteException e) {
            logger.error("RemoteException detected:", e);
            publishLocalMessage(new MessageError("controller.communication.error.remote", MessageError.ErrorType.EXCEPTION));
        }
    }
}
