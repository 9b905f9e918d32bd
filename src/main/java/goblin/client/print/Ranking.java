/*
 * Prints the ranking model as a table captioned with the model's current round. Alignments are set
 * in print before delegating, and getColor shades round columns by whether that round is
 * accounted.
 */
package goblin.client.print;

import goblin.client.models.RankingTableModel;
import goblin.common.objects.Tournament.TournamentInfo;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;

public class Ranking extends Table<RankingTableModel> {


	/**
	 * new instance
	 * 
	 * @param info information
	 * @param model model
	 * @param format page format
	 */
	public Ranking(TournamentInfo info, RankingTableModel model, 
			PageFormat format) {
		super (info, format);
		setModel (model);
	}

	/**
	 * {@inheritDoc}
	 */
	public int print(Graphics g, PageFormat format, int pageIndex) 
			throws PrinterException {
		int currentRound = getModel ().getRound ();
		setCaption (String.format (getModel ().getI18n ().get ("print.ranking"), currentRound));
		getColumns ().get (1).setAlignment (2);
		getColumns ().get (1).setWeight (1);
		// Every column the model maps to a round (getRound not -1) gets alignment code 4,
		// overriding column 1's setting if it is one.
		for (int column = 0; column < getModel ().getColumnCount (); column++) 
			if (getModel ().getRound (column) != -1) 
				getColumns ().get (column).setAlignment (4);
		return super.print (g, format, pageIndex);
	}

	/**
	 * {@inheritDoc}
	 */
        @Override
	protected Color getColor (int row, int column) {
		try {
			// A column named "3" is black once round 3 is accounted and light grey before; a
			// non-integer name throws and uses the inherited colour.
			int round = Integer.parseInt (getModel ().getColumnName (column));
			if (getInfo ().getState (round).isAccounted ()) 
				return Color.BLACK;
			else 
				return Color.LIGHT_GRAY;
		} catch (NumberFormatException ex) {
			return super.getColor (row, column);
		}
	}

}//class Ranking
