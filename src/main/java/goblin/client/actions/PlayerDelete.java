/*
 * Deletes the player selected in the players table after a yes/no question. The player object
 * itself is passed to String.format for the Action.QueryDeletePlayer message, and the dialog title
 * comes from the action's own key.
 */
package goblin.client.actions;

import goblin.client.i18n.GuiMessages;
import goblin.common.objects.Player.Player;

import java.awt.event.ActionEvent;

/**
 * Delete player action.
 */
public class PlayerDelete extends GoblinConfirmAction {

    /**
     * Action key.
     */
    public static final String KEY = "Action.PlayerRemove";

    /**
     * Construct action.
     * 
     * @param callback action callback
     */
    public PlayerDelete(final GoblinActionCallback callback) {
        super(callback, KEY, "goblin/client/gui/images/24x24/player-minus.png");
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(final ActionEvent event) {
        final Player player = getCallback().getSelectedPlayer();

        // deletePlayer runs only when confirm reports YES; NO or closing the dialog leaves the
        // player in place.
        if (confirm(KEY, String.format(GuiMessages
                .getString("Action.QueryDeletePlayer"), player))) {
            getController().getSubPlayers().deletePlayer(player);
        }
    }

}
