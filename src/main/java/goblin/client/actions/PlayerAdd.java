/*
 * Adds players through a single reused PlayerEdit dialog, bound to Ctrl+N. The EGF player list is
 * loaded once. Each pass then resets the dialog to its defaults, shows it, and creates a player if
 * approved. The loop repeats while the user both approves and asks for the next entry.
 */
package goblin.client.actions;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * New player action.
 */
public class PlayerAdd extends GoblinAction {

    /**
     * Action key.
     */
    public static final String KEY = "Action.PlayerAdd";

    /**
     * Construct action.
     * 
     * @param callback action callback
     */
    public PlayerAdd(final GoblinActionCallback callback) {
        super(callback, KEY, KeyStroke.getKeyStroke(KeyEvent.VK_N,
                InputEvent.CTRL_DOWN_MASK), "goblin/client/gui/images/24x24/player-plus.png");
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(final ActionEvent event) {
        // The fully qualified name is needed because this action class is itself named PlayerEdit
        // in this package.
        final goblin.client.gui.dialogs.PlayerEdit edit =
                new goblin.client.gui.dialogs.PlayerEdit(getController(), getFrame());

        // The EGF list is set before the loop, so every repeat of the dialog uses the same list.
        edit.setEgfPlayers(getController().getSubEgf().getPlayers(true));

        do {
            edit.setupDefaults();
            edit.setVisible(true);

            // Cancelling ends the loop, because the while condition also requires approval.
            if (edit.isApproved()) {
                getController().getSubPlayers().createPlayer(edit.getPlayer());
            }
        } while (edit.isApproved() && edit.isNext());
    }

}
