package goblin.client.print;

import goblin.client.models.VictoriesTableModel;
import goblin.common.objects.Tournament.TournamentInfo;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;

import javax.swing.SwingConstants;

/**
 * Victories print.
 */
public class Victories extends Table<VictoriesTableModel> {
	
	/**
	 * Constructor.
	 * @param info Information about printed tournament.
	 * @param model Table containing the victories.
	 * @param pageFormat Base imageable area dimensions.
	 */
	public Victories(TournamentInfo info, VictoriesTableModel model, PageFormat pageFormat) {
		super(info, pageFormat);
		setModel(model);
	}
	
	/* (non-Javadoc)
	 * @see goblin.client.print.Table#print(java.awt.Graphics, java.awt.print.PageFormat, int)
	 */
	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
		// The caption is rebuilt on each print call from the model's current round, formatted in
		// the model's locale.
		setCaption(String.format(getModel().getI18n().getLocale(), getModel().getI18n().get("print.victories"), getModel().getRound()));
		// Requires at least two columns. Alignments are set before the superclass lays out and
		// draws the columns.
		getColumns().get(0).setAlignment(SwingConstants.LEFT);	
		getColumns().get(1).setAlignment(SwingConstants.CENTER);
		return super.print(graphics, pageFormat, pageIndex);
	}

}
