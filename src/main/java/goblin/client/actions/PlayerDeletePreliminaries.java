/*
 * Removes all preliminary players at once after a yes/no question whose text is the plain
 * Action.QueryDeletePreliminaries message, with no values inserted.
 */
package goblin.client.actions;

import goblin.client.i18n.GuiMessages;

import java.awt.event.ActionEvent;

/**
 * Delete all preliminary players action.
 */
public class PlayerDeletePreliminaries extends GoblinConfirmAction {

    /**
     * Action key.
     */
    public static final String KEY = "Action.PlayerRemovePreliminary";

    /**
     * Construct action.
     * 
     * @param callback action callback
     */
    public PlayerDeletePreliminaries(final GoblinActionCallback callback) {
        super(callback, KEY, "goblin/client/gui/images/24x24/empty.png");
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(final ActionEvent event) {

        // The action key is used as the dialog title; deleteAllPreliminary runs only on YES.
        if (confirm(KEY, GuiMessages
                .getString("Action.QueryDeletePreliminaries"))) {
            getController().getSubPlayers().deleteAllPreliminary();
        }
    }

}
