/*
 * Exports the ranking as a CSV file. Once the user has chosen a file, a fresh RankingTableModel
 * with the US locale is set to the selected round. It receives every non-preliminary player and
 * every game, is sorted, and is passed to saveCsvData from the save-file base class.
 */
package goblin.client.actions;

import goblin.client.i18n.GuiMessages;
import goblin.client.i18n.I18N;
import goblin.client.models.RankingTableModel;
import goblin.common.objects.Game.Game;
import goblin.common.objects.Id;
import goblin.common.objects.Player.Player;
import goblin.common.objects.Tournament.TournamentInfo;

import java.awt.event.ActionEvent;
import java.util.Locale;

/**
 * Exportiert Ranking als CSV-Tabelle.
 */
public class FileExportCsv extends GoblinSaveFileAction
{
	public final static String KEY = "Action.ExportCsv";

	/**
	 * Konstruktor
	 * 
	 * @param callback <code>GoblinActionCallback</code>
	 */
	public FileExportCsv(GoblinActionCallback callback)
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
			RankingTableModel rankingModel = new RankingTableModel(
				info,
				new I18N(Locale.US));
			// Location is shown in the export, which the print ranking action does not set.
			rankingModel.setShowLocation(true);
			rankingModel.setRound(getController().getSubTournaments().getSelectedRound());
			for (Id id : getController().getSubPlayers().getPlayers(false)) {
				if (!((Player) id.getObject()).isPreliminary()) {
					rankingModel.addPlayer(((Player) id.getObject()));
				}
			}
			// All games of the tournament are applied, not only those of the selected round.
			for (Id id : getController().getSubGames().getAllGames()) {
				rankingModel.updateGame(((Game) id.getObject()), false);
			}
			// Sorting runs only after every player and game is in the model, so the order reflects
			// all applied results.
			rankingModel.sort();
			saveCsvData(rankingModel);
		}
	}
}
