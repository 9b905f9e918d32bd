/*
 * Adds a game through a GameEdit dialog; the board-plus icon is loaded through
 * ClassLoader.getSystemResource by the base constructor.
 */
package goblin.client.actions;

import goblin.client.gui.dialogs.GameEdit;

import java.awt.event.ActionEvent;

/**
 * Add game (pairing) action.
 */
public class PairingAdd extends GoblinAction {

    /**
     * Action key.
     */
    public static final String KEY = "Action.GameAdd";

    /**
     * Construct action.
     * 
     * @param callback action callback
     */
    public PairingAdd(final GoblinActionCallback callback) {
        super(callback, KEY, "goblin/client/gui/images/24x24/board-plus.png");
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(final ActionEvent event) {
        final GameEdit edit = new GameEdit(getController(), getFrame());

        edit.setVisible(true);

        // The game is created only when the dialog is approved; a cancelled dialog discards
        // whatever was entered.
        if (edit.isApproved()) {
            getController().getSubGames().createGame(edit.getGame());
        }
    }

}
