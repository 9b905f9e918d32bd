package goblin.client.actions;

import goblin.client.i18n.GuiMessages;

import java.awt.event.ActionEvent;

/**
 * Action to renumber boards from 1..n in the selected round. Confirms user desire to renumber before doing
 * so.
 *
 */
@SuppressWarnings("serial")
public class TournamentRenumberBoards extends GoblinConfirmAction {
    /** Key into translation file. */
    public static final String KEY = "Action.RenumberBoard";

    /**
     * Initialize from controller.
     *
     * @param controller Main controller.
     */
    public TournamentRenumberBoards(final GoblinActionCallback controller) {
        super(controller, KEY);
    }

    /* (non-Javadoc)
     * @see goblin.client.actions.GoblinAction#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(final ActionEvent event) {
        // The user confirms before the round is read. Renumbering then runs only if that round is
        // already paired; otherwise nothing happens and no message is shown.
        if (confirm(KEY, GuiMessages.getString("Action.RenumberBoard.Query"))) { // NON-NLS
            final int selectedRound = getController().getSubTournaments().getSelectedRound();
            if (getController().getSubTournaments().getInfo().getState(selectedRound).isPaired()) {
                getController().getSubTournaments().renumberBoards(selectedRound);
            }
        }
    }
}
