/*
 * Shows player ids as a two-column table of name and formatted victories score for one chosen
 * round. Rows are ordered by a victories comparator set to that round. Adding players neither
 * sorts nor notifies listeners; setRound or sort reorders the list and fires a full data change.
 * No rows appear until the tournament info has a state for the current round.
 */
package goblin.client.models;

import goblin.client.i18n.I18N;
import goblin.common.format.ScoreFormat;
import goblin.common.objects.Id;
import goblin.common.objects.Player.Player;
import goblin.common.objects.Tournament.Ranking.VictoriesComparator;
import goblin.common.objects.Tournament.TournamentInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Table of players sorted by their victories in a given round
 */
public class VictoriesTableModel extends ShortInfoTableModel {
	/**
	 * Shared by the sorter and the score formatting, so its round has to follow the model's round.
	 */
	private final VictoriesComparator COMP = new VictoriesComparator();
	private final VictoriesSorter V_COMP = new VictoriesSorter();
	private int round;
	private List<Id<Player>> players;

	public VictoriesTableModel( TournamentInfo tournamentInfo, boolean printing, I18N i18n ) {
		super( tournamentInfo, printing, i18n );
		this.players = new ArrayList<Id<Player>>();
	}

	public String getShortColumnName(int columnIndex) {
		return getColumnName( columnIndex );
	}

	public void addPlayer( Id<Player> player ) {
		players.add( player );
	}

	public void addPlayers( Collection<Id<Player>> players ) {
		for( Id<Player> player : players )
			addPlayer( player );
	}

	@Override
	public String getColumnName(int columnIndex) {
		switch( columnIndex ) {
		case 0: return getI18n().get( "text.name" );
		case 1: return getI18n().get( "comparator.Victories" );
		default:
			return super.getColumnName( columnIndex - 1 );
		}
	}

	public int getRowCount() {
		// The table stays empty while there is no tournament info or no state for the round, even
		// after players were added.
		if( getTournamentInfo() == null || getTournamentInfo().getState( round ) == null ) return 0;
		return players.size();
	}

	public int getColumnCount() {
		return 2;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		switch( columnIndex ) {
		case 0: return players.get( rowIndex );
		// Formats the player's score for the current round, using the round-aware comparator.
		case 1: return ScoreFormat.formatScore( players.get( rowIndex ).getObject().getScore( round ), COMP, getTournamentInfo(), getI18n() );
		default: return null;
		}
	}

	public int getRound() {
		return round;
	}

	public void setRound( int round ) {
		this.round = round;
		COMP.setRound( round );
		sort();
	}

	public void sort() {
		Collections.sort( players, V_COMP );
		fireTableDataChanged();
	}

	private class VictoriesSorter implements Comparator<Id<Player>>, Serializable {

		public int compare(Id<Player> o1, Id<Player> o2) {
			int result = COMP.compare( o1.getObject(), o2.getObject() );
			if( result != 0 ) return result;
			// Players tied on victories fall back to their score order in the round, lower order
			// first.
			return o1.getObject().getScore( getRound() ).getOrder() - o2.getObject().getScore( getRound() ).getOrder();
		}
		
	}
}
