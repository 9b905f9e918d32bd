/*
 * Opens a print preview of victories for the currently selected round. A VictoriesTableModel is
 * localized to the tournament's printing locale and filled from the players subsystem. It is then
 * told the round, wrapped in a Victories printable sized by the controller's page format, and
 * shown in a PrintPreview tied to the controller's printer job.
 */
package goblin.client.actions;

import goblin.client.gui.dialogs.PrintPreview;
import goblin.client.i18n.I18N;
import goblin.client.models.VictoriesTableModel;
import goblin.client.print.Victories;
import goblin.common.objects.Tournament.TournamentInfo;

import java.awt.event.ActionEvent;

/**
 * Print list of victories action.
 */
public class FilePrintVictories extends GoblinAction {

    /**
     * Action key.
     */
    public static final String KEY = "Action.PrintVictories";

    /**
     * Construct action.
     * 
     * @param callback action callback
     */
    public FilePrintVictories(final GoblinActionCallback callback) {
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
        // The round is read once here, so the printout covers the round that was selected when the
        // action ran, even if the selection changes later.
        final int round = getController().getSubTournaments().getSelectedRound();
        final VictoriesTableModel model =
                new VictoriesTableModel(tournament, true, new I18N(tournament
                        .getProperties().getMisc().getPrinting().getLocale()));
        model.addPlayers(getController().getSubPlayers().getPlayers(false));
        // The round is set after the players are added; the model is complete before the printable
        // wraps it.
        model.setRound(round);
        final Victories printable =
                new Victories(getController().getSubTournaments().getInfo(),
                        model, getController().getPageFormat());
        final PrintPreview preview =
                new PrintPreview(getFrame(), getController(), getController()
                        .getPrinterJob(), printable);

        preview.setVisible(true);
    }

}
