/*
 * Exports the games of the selected round as CSV. Games flagged unwanted are skipped, the rest are
 * added to a GamesTableModel built with the US locale, and the model is written by saveCsvData.
 */
package goblin.client.actions;

import goblin.client.i18n.GuiMessages;
import goblin.client.i18n.I18N;
import goblin.client.models.GamesTableModel;
import goblin.common.objects.Game.Game;
import goblin.common.objects.Id;
import goblin.common.objects.Tournament.TournamentInfo;

import java.awt.event.ActionEvent;
import java.util.Locale;

/**
 * Exportiert Spielergebnisse als CSV-Tabelle.
 */
public class FileExportGamesCsv extends GoblinSaveFileAction
{
	public final static String KEY = "Action.ExportGamesCsv";

	/**
	 * Konstruktor
	 * 
	 * @param callback <code>GoblinActionCallback</code>
	 */
	public FileExportGamesCsv(GoblinActionCallback callback)
	{
		super(callback, KEY);
	}

	/*
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (selectFile(
			GuiMessages.getString("Action.FileFilter.csv"),
			getDefaultFile("csv"))) {
			TournamentInfo info = getController().getSubTournaments().getInfo();
			int round = getController().getSubTournaments().getSelectedRound();
			GamesTableModel gamesModel = new GamesTableModel(
				false,
				info,
				true,
				new I18N(Locale.US));
			// Unlike the ranking export, only the selected round's games are read; each Id is
			// passed through clone() before it is added.
			for (Id id : getController().getSubGames().getGames(round)) {
				if (!((Game) id.getObject()).isUnwanted()) {
					gamesModel.addGame(id.clone());
				}
			}
			saveCsvData(gamesModel);
		}
	}
}
