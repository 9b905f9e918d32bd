/*
 * Asks the controller to lock the selected game's result for editing, bound to Ctrl+R with a
 * stones icon.
 */
package goblin.client.actions;

import goblin.common.objects.Game.Game;
import goblin.common.objects.Id;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Edit game result action
 * 
 */
public class PairingResult extends GoblinAction {

    /**
     * Action key.
     */
    public static final String KEY = "Action.GameResult";

    /**
     * Construct action.
     * 
     * @param callback action callback
     */
    public PairingResult(final GoblinActionCallback callback) {
        super(callback, KEY, KeyStroke.getKeyStroke(KeyEvent.VK_R,
                InputEvent.CTRL_DOWN_MASK), "goblin/client/gui/images/24x24/4stones.png");
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(final ActionEvent event) {
        final Game selectedGame = getCallback().getSelectedGame();
        // Working on a clone means setParent below changes only the copy, not the id held inside
        // the game's result.
        final Id resultId = selectedGame.getResult().getId().clone();

        // The parent is set to the game's id so that the lock request names the result together
        // with the game it belongs to.
        resultId.setParent(selectedGame.getId());
        getController().lockObjectForEdit(resultId);
    }

}
