/*
 * Flips the preliminary flag of the selected player, bound to Ctrl+T. The class extends
 * GoblinConfirmAction, but confirm is never called, so no question is asked. Nothing happens when
 * the callback returns null for the selection.
 */
package goblin.client.actions;

import goblin.common.objects.Player.Player;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Toggle player preliminary state action.
 */
public class PlayerPreliminarySwitch extends GoblinConfirmAction {

    /**
     * Action key.
     */
    public static final String KEY = "Action.PlayerPreliminarySwitch";

    /**
     * Construct action.
     * 
     * @param callback action callback
     */
    public PlayerPreliminarySwitch(final GoblinActionCallback callback) {
        super(callback, KEY, KeyStroke.getKeyStroke(KeyEvent.VK_T,
                InputEvent.CTRL_DOWN_MASK));
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(final ActionEvent event) {
        final Player selectedPlayer = getCallback().getSelectedPlayer();

        if (selectedPlayer != null) {
            // Two clones give quickUpdate an unchanged "before" copy and an edited "after" copy,
            // and the selected object itself stays untouched.
            final Player oldPlayer = selectedPlayer.clone();
            final Player newPlayer = oldPlayer.clone();

            // For example, a player marked preliminary is sent as not preliminary, and the
            // reverse.
            newPlayer.setPreliminary(!newPlayer.isPreliminary());
            getController().getSubPlayers().quickUpdate(newPlayer, oldPlayer);
        }
    }

}
