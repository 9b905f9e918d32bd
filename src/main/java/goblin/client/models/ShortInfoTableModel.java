/*
 * Base for tournament tables that holds the tournament info, a printing flag and an optional I18N.
 * It gives out column headers and rows as plain string arrays, built from the subclass's
 * getColumnName and getValueAt.
 */
package goblin.client.models;

import goblin.client.i18n.I18N;
import goblin.common.objects.Tournament.TournamentInfo;

import javax.swing.table.AbstractTableModel;

public abstract class ShortInfoTableModel extends AbstractTableModel {
	private boolean printing;
	private TournamentInfo tournamentInfo;
	private I18N i18n;

	public abstract String getShortColumnName( int columnIndex );

	public ShortInfoTableModel( TournamentInfo tournamentInfo, boolean printing, I18N i18n ) {
		super();
		this.printing = printing;
		this.tournamentInfo = tournamentInfo;
		this.i18n = i18n;
	}
	public boolean isPrinting() {
		return printing;
	}
	public void setPrinting(boolean printing) {
		this.printing = printing;
	}

	public TournamentInfo getTournamentInfo() {
		return tournamentInfo;
	}

	public void setTournamentInfo(TournamentInfo tournamentInfo) {
		this.tournamentInfo = tournamentInfo;
	}

	public I18N getI18n() {
		// When no I18N was passed in, the shared default is used.
		return i18n != null ? i18n : I18N.getDefault();
	}
	public String[] getColumnNames() {
		String[] names = new String[getColumnCount()];
		for( int i = 0; i < getColumnCount(); i++ )
			names[i] = getColumnName( i );
		return names;
	}

	public String[] getRow( int row ) {
		int columns = getColumnCount();
		String[] temp = new String[columns];
		for( int i = 0; i < columns; i++ ) {
			Object val = getValueAt( row, i );
			// Null cells become empty strings, so every entry of the returned row is non-null.
			temp[i] = ( val == null ? "" : val.toString() );
		}
		return temp;
	}

}
