/*
 * Prints one round's games as a table whose caption depends on that round's state: the result text
 * once the round is accounted, the pairing-list text otherwise, each formatted with the round
 * number.
 */
package goblin.client.print;

import goblin.client.models.GamesTableModel;
import goblin.common.objects.Tournament.TournamentInfo;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;

public class Pairing extends Table<GamesTableModel> {

	/**
	 * round
	 */
	private int round;

	/**
	 * new instance
	 * 
	 * @param info information
	 * @param round round
	 * @param model model
	 * @param format page format
	 */
	public Pairing (TournamentInfo info, int round, GamesTableModel model, 
			PageFormat format) {
		super (info, format);
		setModel (model);
		this.round = round;
	}

	/**
	 * {@inheritDoc}
	 */
	public int print(Graphics g, PageFormat format, int pageIndex) 
			throws PrinterException {
		// The caption is rebuilt on each call, so it follows the round's state at print time.
		if (getInfo ().getState (round).isAccounted ()) 
			setCaption (String.format (getModel ().getI18n ().get ("print.pairings.result"), round));
		else 
			setCaption (String.format (getModel ().getI18n ().get ("print.pairings.list"), round));
		getColumns ().get (1).setAlignment (2);
		getColumns ().get (2).setAlignment (2);
		// Columns 1 and 2 get alignment code 2 and weight 1 before delegating.
		getColumns ().get (1).setWeight (1);
		getColumns ().get (2).setWeight (1);
		return super.print (g, format, pageIndex);
	}

}//class Pairing
