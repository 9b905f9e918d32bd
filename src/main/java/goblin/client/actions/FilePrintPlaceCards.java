/*
 * Prints place cards for the selected round. It collects the wanted games and asks for a card
 * comment, prefilled from the nearest round that has one. The entered comment is stored in the
 * round's state, and a PlaceCards preview is then shown on a page with half-inch margins. The
 * paper of the page format is replaced for the preview and put back at the end.
 */
package goblin.client.actions;

import goblin.client.gui.dialogs.PrintPreview;
import goblin.client.i18n.GuiMessages;
import goblin.client.i18n.I18N;
import goblin.client.models.GamesTableModel;
import goblin.client.print.PlaceCards;
import goblin.common.objects.Game.Game;
import goblin.common.objects.Id;
import goblin.common.objects.Tournament.Printing;
import goblin.common.objects.Tournament.State;
import goblin.common.objects.Tournament.TournamentInfo;

import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.awt.print.Paper;

import javax.swing.JOptionPane;

/**
 * Platzkärtchen ausdrucken
 */
public class FilePrintPlaceCards extends GoblinAction
{
	public static final String KEY = "Action.PrintPlaceCards";

	/**
	 * Konstruktor
	 * 
	 * @param callback <code>GoblinActionCallback</code>
	 */
	public FilePrintPlaceCards(GoblinActionCallback callback)
	{
		super(callback, KEY);
	}

	/*
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e)
	{
		TournamentInfo info = getController().getSubTournaments().getInfo();
		int round = getController().getSubTournaments().getSelectedRound();
		GamesTableModel gamesModel = new GamesTableModel(
			false,
			info,
			true,
			new I18N(info.getProperties().getMisc().getPrinting().getLocale()));
		for (Id id : getController().getSubGames().getGames(round)) {
			if (!((Game) id.getObject()).isUnwanted()) gamesModel.addGame(id.clone());
		}

		// A clone of the current state is kept as the old value for quickUpdate below.
		State oldState = info.getState(round).clone();
		String comment = info.getState(round).getComment();
		// Walks back from the previous round toward round 1 until a comment is found; for example
		// with round 4 and only round 2 commented, rounds 3 and then 2 are checked and round 2's
		// comment is used. Round 0 is never read.
		int i = round - 1;
		while (comment == null && i > 0) {
			comment = info.getState(i).getComment();
			i--;
		}
		if (comment == null) comment = GuiMessages.getString("Action.DefaultComment");
		String newComment = (String)JOptionPane.showInputDialog(
			getFrame(),
			GuiMessages.getString("Action.QueryComment"),
			GuiMessages.getString("Action.TitleQueryComment"),
			JOptionPane.QUESTION_MESSAGE,
			null,
			null,
			comment);
		// Cancelling the input dialog returns before anything is saved or previewed.
		if (newComment == null) return;
		State newState = oldState.clone();
		newState.setComment(newComment);
		// The new state differs from the old one only in its comment, and both are passed so the
		// update can be applied from old to new.
		getController().getSubTournaments().quickUpdate(newState, oldState);
		
		PageFormat pageFormat = getController().getPageFormat();
		Paper paper = pageFormat.getPaper();
		Paper intermediatePaper = new Paper();
		intermediatePaper.setSize(paper.getWidth(), paper.getHeight());
		// Margins are in points at 72 per inch: half an inch on each side shrinks width and height
		// by 72. On a 595 by 842 point page the area starts at 36,36 and measures 523 by 770.
		intermediatePaper.setImageableArea(
			0.5 * 72,
			0.5 * 72 ,
			intermediatePaper.getWidth() - 72,
			intermediatePaper.getHeight() - 72);
		pageFormat.setPaper(intermediatePaper);
		Printing settings = info.getProperties().getMisc().getPrinting();
		PlaceCards pairing = new PlaceCards(
			info,
			round,
			gamesModel,
			getController().getPageFormat(),
			newComment,
			settings);
		PrintPreview printPreview = new PrintPreview(
			getFrame(),
			getController(),
			getController().getPrinterJob(),
			pairing);
		printPreview.setVisible(true);
		// The original paper is put back on the same page format object after the preview, so
		// later uses of it do not keep the half-inch margins.
		pageFormat.setPaper(paper);
	}
}
