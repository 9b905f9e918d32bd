/*
 * Deletes the current tournament only after QueryTournamentDelete.showDialog returns true;
 * otherwise nothing changes.
 */
package goblin.client.actions;

import goblin.client.gui.dialogs.QueryTournamentDelete;

import java.awt.event.ActionEvent;

/**
 * Tournament delete action.
 */
public class FileTournamentDelete extends GoblinAction {

    /**
     * Action key.
     */
    public static final String KEY = "Action.TournamentDelete";

    /**
     * Construct action.
     * 
     * @param callback action callback
     */
    public FileTournamentDelete(final GoblinActionCallback callback) {
        super(callback, KEY);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(final ActionEvent event) {
        // The controller and frame are passed so the dialog can read the current tournament and
        // stay over the main window.
        if (QueryTournamentDelete.showDialog(getController(), getFrame())) {
            getController().getSubTournaments().deleteTournament();
        }
    }

}
