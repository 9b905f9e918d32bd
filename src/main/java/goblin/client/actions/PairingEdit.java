package goblin.client.actions;

import java.awt.event.ActionEvent;

/**
 * Edit pairing (game) action.
 */
public class PairingEdit extends GoblinAction {

    /**
     * Action key.
     */
    public static final String KEY = "Action.GameEdit";

    /**
     * Construct action.
     * 
     * @param callback action callback
     */
    public PairingEdit(final GoblinActionCallback callback) {
        super(callback, KEY, "goblin/client/gui/images/24x24/board-normal.png");
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(final ActionEvent event) {
        // Editing starts by locking the game's id through the controller rather than by opening a
        // dialog here.
        getController().lockObjectForEdit(
                getCallback().getSelectedGame().getId());
    }

}
