/*
 * Opens a new PairingAnalyzer dialog for the controller; this action does nothing once the dialog
 * has been shown.
 */
package goblin.client.actions;

import goblin.client.gui.dialogs.PairingAnalyzer;

import java.awt.event.ActionEvent;

/**
 * Pairing analyze action.
 */
public class PairingAnalyze extends GoblinAction {

    /**
     * Action key.
     */
    public static final String KEY = "Action.GameAnalyze";

    /**
     * Construct action.
     * 
     * @param callback action callback
     */
    public PairingAnalyze(final GoblinActionCallback callback) {
        super(callback, KEY);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(final ActionEvent event) {
        new PairingAnalyzer(getController(), getFrame()).setVisible(true);
    }

}
