/*
 * Shows a print preview of the ranking for the selected round. Like the CSV export, it fills a
 * RankingTableModel with the non-preliminary players and all games and then sorts it. It differs
 * in using the tournament's printing locale and switching the model into printing mode. The model
 * is then wrapped in a Ranking printable with the controller's page format and printer job.
 */
package goblin.client.actions;

import goblin.client.gui.dialogs.PrintPreview;
import goblin.client.i18n.I18N;
import goblin.client.models.RankingTableModel;
import goblin.client.print.Ranking;
import goblin.common.objects.Game.Game;
import goblin.common.objects.Id;
import goblin.common.objects.Player.Player;
import goblin.common.objects.Tournament.TournamentInfo;

import java.awt.event.ActionEvent;

/**
 * Druckt Ranking aus.
 */
public class FilePrintRanking extends GoblinAction
{
	public final static String KEY = "Action.PrintRanking";

	/**
	 * Konstruktor
	 * 
	 * @param callback <code>GoblinActionCallback</code>
	 */
	public FilePrintRanking(GoblinActionCallback callback)
	{
		super(callback, KEY);
	}

	/*
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e)
	{
		TournamentInfo info = getController().getSubTournaments().getInfo();
		RankingTableModel rankingModel = new RankingTableModel(
			info,
			new I18N(info.getProperties().getMisc().getPrinting().getLocale()));
		rankingModel.setRound(getController().getSubTournaments().getSelectedRound());
		// Fetching with getPlayers(false) and skipping preliminary players gives the same player
		// set as the CSV ranking export.
		for (Id id : getController().getSubPlayers().getPlayers(false)) {
			if (!((Player) id.getObject()).isPreliminary()) {
				rankingModel.addPlayer(((Player) id.getObject()));
			}
		}
		for (Id id : getController().getSubGames().getAllGames()) {
			rankingModel.updateGame(((Game) id.getObject()), false);
		}
		rankingModel.sort();
		// Printing mode is switched on only after sorting, just before the model is handed to
		// Ranking.
		rankingModel.setPrinting(true);
		// The tournament info is taken back from the model rather than read again from the
		// controller.
		Ranking ranking = new Ranking(
			rankingModel.getTournamentInfo(),
			rankingModel,
			getController().getPageFormat());
		PrintPreview printPreview = new PrintPreview(
			getFrame(),
			getController(),
			getController().getPrinterJob(),
			ranking);
		printPreview.setVisible(true);
	}
}
