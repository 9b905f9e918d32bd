/*
 * Opens a print preview of the tournament's players. A KnownPlayerModel is localized to the
 * tournament's printing locale and filled from the players subsystem. It is then wrapped in a
 * KnownPlayers printable sized by the controller's page format and shown in a PrintPreview tied to
 * the controller's printer job.
 */
package goblin.client.actions;

import goblin.client.gui.dialogs.PrintPreview;
import goblin.client.i18n.I18N;
import goblin.client.models.KnownPlayerModel;
import goblin.client.print.KnownPlayers;
import goblin.common.objects.Tournament.TournamentInfo;

import java.awt.event.ActionEvent;

/**
 * List of registered players with games played action.
 */
public class FilePrintRegisteredPlayers extends GoblinAction {

    /**
     * Action key.
     */
    public static final String KEY = "Action.PrintRegistered";

    /**
     * Construct action.
     * 
     * @param callback action callback
     */
    public FilePrintRegisteredPlayers(final GoblinActionCallback callback) {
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
        final TournamentInfo tournament =
                getController().getSubTournaments().getInfo();
        // The I18N is built from the printing locale, not the screen one, so printed text may use
        // a different language from the GUI.
        final KnownPlayerModel model =
                new KnownPlayerModel(tournament, true, new I18N(tournament
                        .getProperties().getMisc().getPrinting().getLocale()));
        model.addPlayers(getController().getSubPlayers().getPlayers(false));
        final KnownPlayers printable =
                new KnownPlayers(
                        getController().getSubTournaments().getInfo(), model,
                        getController().getPageFormat());
        // Each run builds a fresh model, printable and preview, so the preview always reflects the
        // current player list.
        final PrintPreview preview =
                new PrintPreview(getFrame(), getController(), getController()
                        .getPrinterJob(), printable);

        preview.setVisible(true);
    }

}
