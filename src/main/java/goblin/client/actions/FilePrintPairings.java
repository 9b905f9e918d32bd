/*
 * Builds a print preview of the pairings for the selected round. Games are filtered by pairing
 * type into a GamesTableModel that uses the tournament's printing locale. The model is wrapped in
 * a Pairing printable with the controller's page format and shown in a PrintPreview with the
 * controller's printer job.
 */
package goblin.client.actions;

import goblin.client.gui.dialogs.PrintPreview;
import goblin.client.i18n.I18N;
import goblin.client.models.GamesTableModel;
import goblin.client.print.Pairing;
import goblin.common.objects.Game.Game;
import goblin.common.objects.Id;
import goblin.common.objects.Tournament.TournamentInfo;

import java.awt.event.ActionEvent;

/**
 * Druckt Paarungen aus.
 */
public class FilePrintPairings extends GoblinAction
{
	public final static String KEY = "Action.PrintPairing";

	/**
	 * Konstruktor
	 * 
	 * @param callback <code>GoblinActionCallback</code>
	 */
	public FilePrintPairings(GoblinActionCallback callback)
	{
		super(callback, KEY);
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e)
	{
		int round = getController().getSubTournaments().getSelectedRound();
		TournamentInfo info = getController().getSubTournaments().getInfo();
		GamesTableModel gamesModel = new GamesTableModel(
			false,
			info,
			true,
			new I18N(info.getProperties().getMisc()
				.getPrinting().getLocale()));
		for (Id id : getController().getSubGames().getGames(round)) {
			Game game = ((Game) id.getObject());
			// FORCED games are always added, and AUTOMATIC games only when they are not null
			// games, because that case falls through to FORCED's break. Games of every other
			// pairing type are skipped.
			switch (game.getPairingType()) {
			case AUTOMATIC :
				if (game.isNullGame()) continue;
			case FORCED :
				break;
			default :
				continue;
			}
			gamesModel.addGame(id.clone());
		}
		Pairing pairing = new Pairing(
			getController().getSubTournaments().getInfo(),
			round,
			gamesModel,
			getController().getPageFormat());
		PrintPreview printPreview = new PrintPreview(
			getFrame(),
			getController(),
			getController().getPrinterJob(),
			pairing);
		printPreview.setVisible(true);
	}
}
