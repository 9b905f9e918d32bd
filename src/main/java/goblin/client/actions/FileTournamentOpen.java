/*
 * Opens an existing tournament or creates a new one, bound to Ctrl+O. A TournamentSelection dialog
 * is loaded with the tournament list and shown. After approval it either creates a tournament from
 * the selected info or opens the selected tournament by id.
 */
package goblin.client.actions;

import goblin.client.gui.dialogs.TournamentSelection;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * Open tournament action.
 */
public class FileTournamentOpen extends GoblinAction {

    /**
     * Action key.
     */
    public static final String KEY = "Action.Open";

    /**
     * Construct action.
     * 
     * @param callback action callback
     */
    public FileTournamentOpen(final GoblinActionCallback callback) {
        super(callback, KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O,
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
        final TournamentSelection dialog =
                new TournamentSelection(getController(), getFrame());

        // Any failure while loading the list is shown as a message with the exception's text, and
        // the selection dialog is never displayed.
        try {
            dialog
                    .setTournaments(getController().getSubTournaments()
                            .getTournamentsList());
        } catch (final Exception ex) {
            JOptionPane.showMessageDialog(getFrame(), ex.getMessage());

            return;
        }
        dialog.setVisible(true);

        // A dialog that is not approved leaves the open tournament as it is.
        if (!dialog.isApproved()) {
            return;
        }

        // A new entry passes the whole selected info to createTournament, while an existing one is
        // opened by its id alone.
        if (dialog.isNewSelected()) {
            getController().getSubTournaments().createTournament(
                    dialog.getSelectedInfo());
        } else {
            getController().getSubTournaments().openTournament(
                    dialog.getSelectedInfo().getId());
        }
    }

}
