/*
 * Toggles accounting of the selected round, with the label and enabled state following that round.
 * actionPerformed reads the round's accounted flag and calls account with the opposite value.
 * update runs before the entry is shown. It disables the action when there is no round, no
 * tournament info or no state. Otherwise it picks DoAccount or UndoDoAccount, inserts the round
 * number, and enables the action only when the round is paired.
 */
package goblin.client.actions;

import goblin.client.i18n.GuiMessages;
import goblin.common.objects.Tournament.State;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Tournament account action.
 */
public class TournamentAccount extends GoblinAction {

    /**
     * Action key.
     */
    public static final String KEY = "Action.DoAccountEmpty";

    /**
     * Construct action.
     * 
     * @param callback action callback
     */
    public TournamentAccount(final GoblinActionCallback callback) {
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
        final int round = getController().getSubTournaments().getSelectedRound();
        final boolean accounted =
                getController().getSubTournaments().getInfo()
                        .getState(round).isAccounted();

        // The flag is inverted: for example, an accounted round 3 becomes account(3, false), which
        // is the undo.
        getController().getSubTournaments().account(round, !accounted);
    }

    @Override
    public void update() {
        super.update();
        final int round = getController().getSubTournaments().getSelectedRound();

        // A round of 0 or below counts as no round. The null check on getInfo comes before
        // getState so that getState is never called on null.
        if (round <= 0 || getController().getSubTournaments().getInfo() == null
                || getController().getSubTournaments().getInfo()
                        .getState(round) == null) {
            // The base text is restored so that an earlier round's label does not stay on a
            // disabled action.
            GuiMessages.setActionText(this, KEY);
            setEnabled(false);

        } else {
            final State state =
                    getController().getSubTournaments().getInfo()
                            .getState(round);

            if (state.isAccounted()) {
                GuiMessages.setActionText(this, "Action.UndoDoAccount");
            } else {
                GuiMessages.setActionText(this, "Action.DoAccount");
            }
            // The NAME set just above serves as the format pattern for the round. Because
            // setActionText resets it on every update, the placeholder is still there the next
            // time; formatting the already-formatted text would lose it.
            putValue(Action.NAME, String.format((String) getValue(Action.NAME),
                    round));
            // The action is enabled only for a round that is paired, whichever label is shown.
            setEnabled(state.isPaired());
        }
    }
}
