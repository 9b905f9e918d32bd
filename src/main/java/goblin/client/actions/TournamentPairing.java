package goblin.client.actions;

import goblin.client.i18n.GuiMessages;
import goblin.common.objects.Tournament.State;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Action to do or undo pairings for the selected round.
 *
 */
@SuppressWarnings("serial")
public class TournamentPairing extends GoblinConfirmAction {
    /** Key into translation file for doing pairings. */
    public static final String KEY_DRAW = "Action.DrawPairing";
    /** Key into translation file for discarding pairings. */
    public static final String KEY_DISCARD = "Action.DiscardPairing";
    /** Key into translation file. */
    public static final String KEY = KEY_DRAW;

    /**
     * Initialize from controller.
     *
     * @param controller Main controller.
     */
    public TournamentPairing(final GoblinActionCallback controller) {
        super(controller, KEY);
    }

    /* (non-Javadoc)
     * @see goblin.client.actions.GoblinAction#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(final ActionEvent event) {
        // The same action toggles. An unpaired round gets drawn, while a paired round has its
        // pairings discarded only after the user confirms.
        final int selectedRound = getController().getSubTournaments().getSelectedRound();
        if (!getController().getSubTournaments().getInfo().getState(selectedRound).isPaired()) {
            getController().getSubTournaments().doPairing(selectedRound);
        } else {
            // The query text is used as a format pattern, and the selected round number fills it.
            if (confirm(KEY_DISCARD, String.format(
                    GuiMessages.getString("Action.QueryDropPairings"), // NON-NLS
                    selectedRound))) {
                getController().getSubTournaments().discardPairing(selectedRound);
            }
        }
    }

    /* (non-Javadoc)
     * @see goblin.client.actions.GoblinAction#update()
     */
    @Override
    public void update() {
        super.update();

        // Rounds count from 1. A round of 0 or below, missing info, or a round without state
        // leaves the action showing the draw text and disabled.
        final int selectedRound = getController().getSubTournaments().getSelectedRound();
        // Disable if not possible.
        if (selectedRound <= 0 || getController().getSubTournaments().getInfo() == null
                || getController().getSubTournaments().getInfo().getState(selectedRound) == null) {
            GuiMessages.setActionText(this, KEY_DRAW);
            setEnabled(false);
            return;
        }

        final State state = getController().getSubTournaments().getInfo().getState(selectedRound);
        if (!state.isPaired()) {
            GuiMessages.setActionText(this, KEY_DRAW);
        } else {
            GuiMessages.setActionText(this, KEY_DISCARD);
        }
        // The translated action name serves as a format pattern that is filled with the selected
        // round number.
        putValue(
                Action.NAME,
                String.format(
                        (String) getValue(Action.NAME), selectedRound));
        // A round can be drawn or its pairing discarded until it is accounted.
        setEnabled(!state.isAccounted());
    }
}
