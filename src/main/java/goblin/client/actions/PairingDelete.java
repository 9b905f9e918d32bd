/*
 * Deletes the game selected in the games table after a yes/no question. The question puts
 * GameFormat's text for the game into the Action.QueryDeletePairing message, and the dialog title
 * comes from the action's own key.
 */
package goblin.client.actions;

import goblin.client.i18n.GuiMessages;
import goblin.common.format.GameFormat;
import goblin.common.objects.Game.Game;

import java.awt.event.ActionEvent;

/**
 * Game (pairing) delete action.
 */
public class PairingDelete extends GoblinConfirmAction {

    /**
     * Action key.
     */
    public static final String KEY = "Action.GameRemove";

    /**
     * Construct action.
     * 
     * @param callback action callback
     */
    public PairingDelete(final GoblinActionCallback callback) {
        super(callback, KEY, "goblin/client/gui/images/24x24/board-minus.png");
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(final ActionEvent event) {
        // The game is read once, so the game named in the question is the same one that gets
        // deleted.
        final Game game = getCallback().getSelectedGame();

        // confirm is true only for the YES button; NO or closing the dialog keeps the game.
        if (confirm(KEY, String.format(GuiMessages
                .getString("Action.QueryDeletePairing"), GameFormat
                .formatGame(game)))) {
            getController().getSubGames().deleteGame(game);
        }
    }

}
