/*
 * Starts editing the selected player, bound to Ctrl+P, by asking the controller to lock that
 * player's id. No dialog is opened here.
 */
package goblin.client.actions;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Edit player action.
 */
public class PlayerEdit extends GoblinAction {

    /**
     * Action key.
     */
    public static final String KEY = "Action.PlayerEdit";

    /**
     * Construct action.
     * 
     * @param callback action callback
     */
    public PlayerEdit(final GoblinActionCallback callback) {
        super(callback, KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P,
                InputEvent.CTRL_DOWN_MASK), "goblin/client/gui/images/24x24/player-normal.png");
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(final ActionEvent event) {
        // Only the id is passed; what happens once the lock is granted is left to the controller.
        getController().lockObjectForEdit(
                getCallback().getSelectedPlayer().getId());
    }

}
