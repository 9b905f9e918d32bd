/*
 * Table model for the ranking list, with one Row per player holding that player and their game in
 * each round. The columns are place, name, optional country and town, one column per ranking
 * comparator, one per round up to the current one, then points and victories, plus an optional
 * leading pairing-line column. getInternalIndex maps each column index to a code: negative
 * constants stand for fixed columns, and non-negative values count comparators first, then rounds.
 * Rows are filled through addPlayer and updateGame and ordered by sort, which setRound calls. Each
 * fireTableDataChanged first recomputes the pairing links between rows for the current or next
 * round.
 */
package goblin.client.models;

import goblin.client.i18n.I18N;
import goblin.client.models.helper.ConnectionVisualizationHelper;
import goblin.common.format.PlayerFormat;
import goblin.common.format.ResultFormat;
import goblin.common.format.ScoreFormat;
import goblin.common.objects.Game.Game;
import goblin.common.objects.Id;
import goblin.common.objects.Player.Player;
import goblin.common.objects.Tournament.Ranking.BaseComparator;
import goblin.common.objects.Tournament.Rating;
import goblin.common.objects.Tournament.TournamentInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The model showing the current standings of a tournament.
 */
public class RankingTableModel extends ShortInfoTableModel {
	/**
	 * Fixed columns use negative codes, so they never clash with comparator codes (0 to ranking -
	 * 1) or round codes (ranking and up) returned by getInternalIndex.
	 */
	private static final int PLACE = -1;
	private static final int NAME = -2;
	private static final int COUNTRY = -3;
	private static final int TOWN = -4;
	private static final int POINTS = -5;
	private static final int VICTORIES = -6;
	private static final int PAIRINGS = -7;

	private List<Row> rows;
	private ConnectionVisualizationHelper connectionVisualizationHelper;
	/**
	 * Number of comparators in the tournament's rating, which is how many comparator columns
	 * precede the round columns.
	 */
	private int ranking;
	/**
	 * Sets how many round columns show, which round's score is read for each player, and the sort
	 * order.
	 */
	private int round;
	private boolean showLocation;
	private boolean showPairings;
	/**
	 * When set, the pairing column links the opponents of round + 1 instead of round.
	 */
	private boolean showNextRound;

	/**
	 * Initializes the model for display on screen.
	 *
	 * @param tournamentInfo
	 *            the info to display
	 */
	public RankingTableModel(TournamentInfo tournamentInfo, I18N i18n) {
		this(tournamentInfo, false, i18n);
	}

	public RankingTableModel(TournamentInfo tournamentInfo, boolean shortNames, I18N i18n) {
		super(tournamentInfo, shortNames, i18n);
		rows = new ArrayList<>();
		connectionVisualizationHelper = new ConnectionVisualizationHelper();
		setTournamentInfo(tournamentInfo);
	}

	@Override
	public int getRowCount() {
		// No rows are reported until a tournament is set and has a state for the current round.
		if (getTournamentInfo() != null && getTournamentInfo().getState(round) != null) {
			return rows.size();
		} else {
			return 0;
		}
	}

	@Override
	public int getColumnCount() {
		if (getTournamentInfo() != null) {
			// The 4 covers place, name, points and victories; e.g. 3 comparators in round 2 with
			// pairings and location on give 3 + 2 + 4 + 1 + 2 = 12.
			int result = ranking + round + 4;
			if (showPairings)
				result++;
			if (showLocation)
				result += 2;
			return result;
		}
		return 0;
	}

	public int getRound(int columnIndex) {
		int result = getInternalIndex(columnIndex);
		// Round codes start at ranking, so with ranking 3 the code 3 is round 1; the upper bound
		// uses the tournament's total number of rounds.
		if (result < ranking || result >= ranking + getTournamentInfo().getRounds()) {
			return -1;
		} else {
			return result - ranking + 1;
		}
	}

	/**
	 * Strips the optional leading columns in turn and maps what remains. Trace with pairings and
	 * location on, ranking 3 and round 2 (12 columns): 0 is PAIRINGS; 1 to 4 are PLACE, NAME,
	 * COUNTRY and TOWN; 5 becomes code 0, the first comparator; 8 becomes 3, round 1; and 10 and
	 * 11 are POINTS and VICTORIES.
	 */
	private int getInternalIndex(int columnIndex) {
		int internalCount = getColumnCount();
		if (showPairings) {
			if (columnIndex == 0)
				return PAIRINGS;
			internalCount--;
			columnIndex--;
		}
		// Place and name map straight to -1 and -2.
		if (columnIndex < 2)
			return -1 - columnIndex;
		if (showLocation) {
			// Country and town sit at positions 2 and 3 and give -3 and -4.
			if (columnIndex < 4)
				return -1 - columnIndex;
			columnIndex -= 2;
			internalCount -= 2;
		}
		if (columnIndex == internalCount - 1)
			return VICTORIES;
		if (columnIndex == internalCount - 2)
			return POINTS;
		// Subtracting 2 skips place and name, leaving comparators first and then rounds.
		return columnIndex - 2;
	}

	/**
	 * @return the name of the given column
	 */
	public String getColumnName(int columnIndex, boolean shortFlag) {
		int i = getInternalIndex(columnIndex);
		switch (i) {
			case PLACE:
				return getI18n().get("text.place");
			case NAME:
				return getI18n().get("text.name");
			case COUNTRY:
				return getI18n().get("text.country");
			case TOWN:
				return getI18n().get("text.town");
			case POINTS:
				return getI18n().get("text.points");
			case VICTORIES:
				return getI18n().get("comparator.Victories");
			case PAIRINGS:
				return "";
			default:
				// Comparator columns take their header from the comparator's name key; round
				// columns show the 1-based round number.
				if (i < ranking) {
					return getI18n().get(getTournamentInfo().getProperties().getRating().getComparators().get(i).getName());
				} else {
					return Integer.toString(i - ranking + 1);
				}
		}
	}

	@Override
	public String getShortColumnName(int columnIndex) {
		return getColumnName(columnIndex, true);
	}

	@Override
	public String getColumnName(int columnIndex) {
		return getColumnName(columnIndex, false);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		int index = getInternalIndex(columnIndex);
		Row r = rows.get(rowIndex);

		switch (index) {
			case PLACE:
				// The rank is printed only when it differs from the row above, so tied players
				// after the first show an empty place; this relies on the rows being sorted.
				if (rowIndex == 0) {
					return r.getPlayer().getScore(round).getRank();
				} else {
					if (r.getPlayer().getScore(round).getRank() != rows.get(rowIndex - 1).getPlayer().getScore(round).getRank()) {
						return r.getPlayer().getScore(round).getRank();
					} else {
						return null;
					}
				}
			case NAME:
				Rating rating = getTournamentInfo() != null ? getTournamentInfo().getProperties().getRating() : null;
				return PlayerFormat.formatPlayer(r.getPlayer(), rating, false, false);
			case COUNTRY:
				return r.getPlayer().getCountry();
			case TOWN:
				return r.getPlayer().getCity();
			case POINTS:
				// Points are the score at the current round minus the score at round 0, so a
				// starting score is not counted.
				return ScoreFormat.formatScore(r.getPlayer().getScore(round).getScore() - r.getPlayer().getScore(0).getScore(),
						getTournamentInfo(), getI18n());
			case VICTORIES:
				return ScoreFormat.formatScore(r.getPlayer().getScore(round), "comparator.Victories", getTournamentInfo(), getI18n());
			case PAIRINGS:
				return connectionVisualizationHelper.getConnectionString(rowIndex);
			default:
				if (index < ranking) {
					BaseComparator bc = getTournamentInfo().getProperties().getRating().getComparators().get(index);
					return ScoreFormat.formatScore(r.getPlayer().getScore(round), bc, getTournamentInfo(), getI18n());
				} else {
					// index - ranking is the zero-based round slot in this row's game list.
					Game g = r.getGame(index - ranking);
					boolean useColor = getTournamentInfo().getProperties().getMisc().getPrinting().isShowColorInRatingList();
					if (g != null) {
						Id<Player> opponent = g.getOpponent(r.getPlayer().getId());
						// A nobody opponent has no order and is passed as 0.
						int order = opponent.getObject().isNobody() ? 0 : opponent.getObject().getScore(round).getOrder();
						return ResultFormat.formatResult(g, r.getPlayer().getId(), order, isPrinting(), useColor, getI18n());
					} else {
						return "";
					}
				}
		}
	}

	@Override
	public void setTournamentInfo(TournamentInfo tournamentInfo) {
		super.setTournamentInfo(tournamentInfo);
		// ranking only changes when a tournament is given; passing null leaves the previous count
		// in place.
		if (tournamentInfo != null)
			ranking = tournamentInfo.getProperties().getRating().getComparators().size();
	}

	/**
	 * Building a Row reads the tournament's round count, so a tournament must be set first; no
	 * event is fired here.
	 */
	public void addPlayer(Player p) {
		rows.add(new Row(p));
	}

	public void removePlayer(Player p) {
		// Row equality is by player id, so any Player object with the same id removes the row.
		rows.remove(new Row(p));
	}

	public void updatePlayer(Player oldPlayer) {
		// Finds the row by player id and swaps in the given Player object, so later reads see its
		// data.
		int index = rows.indexOf(new Row(oldPlayer));
		if (index >= 0)
			rows.get(index).setPlayer(oldPlayer);
	}

	public void updateGame(Game g, boolean doRemove) {
		// Unwanted games are ignored. Otherwise the game is stored for both players in slot
		// getRoundFrom() - 1, or that slot is cleared when doRemove is set.
		if (!g.isUnwanted()) {
			int w = -1;
			try {
				int b = rows.indexOf(new Row(g.getBlack().getObject()));
				// only get the index if it's not nobody
				if (!g.isWhiteNobody())
					w = rows.indexOf(new Row(g.getWhite().getObject()));

				if (b >= 0)
					rows.get(b).setGame(g.getRoundFrom() - 1, doRemove ? null : g);
				if (w >= 0)
					rows.get(w).setGame(g.getRoundFrom() - 1, doRemove ? null : g);
			} catch (Exception e) {
				// Any exception from the lookups or updates is printed and swallowed, so the rows
				// keep whatever was set before it.
				e.printStackTrace();
			}
		}
	}

	private void computeConnections() {
		connectionVisualizationHelper.clear();
		// With showNextRound, the links show the pairing of round + 1, whose games sit in slot
		// round.
		int headRound = showNextRound ? round + 1 : round;
		// Round 0 has no games to connect.
		for (int i = 0; headRound > 0 && i < rows.size(); i++) {
			Game g = rows.get(i).getGame(headRound - 1);
			if (g != null) {
				Id<Player> opp = g.getOpponent(rows.get(i).getPlayer().getId());
				// Both ends of a pair are visited, so each pair is added from both rows; an
				// opponent not in the model gives -1 and no link.
				int index = findPlayer(opp.getObject());
				if (index >= 0)
					connectionVisualizationHelper.addConnection(i, index);
			}
		}
		connectionVisualizationHelper.compute();
	}

	@Override
	public void fireTableDataChanged() {
		// Links must be current before listeners repaint, because the pairing column reads them.
		computeConnections();
		super.fireTableDataChanged();
	}

	/**
	 * Sorts the rows by the players' order in the current round.
	 */
	public void sort() {
		// Sorting sends no table event by itself.
		Collections.sort(rows, new RowComparator());
	}

	public void clear() {
		// Sets the tournament to null, after which getRowCount and getColumnCount report 0.
		setTournamentInfo(null);
		rows.clear();
	}

	/**
	 * Gets the player of the given row.
	 *
	 * @param row
	 *            the row index
	 * @return the player in this row, or null if row is -1.
	 */
	public Player getPlayer(int row) {
		// Any row other than -1 must be a valid index into rows.
		return row != -1 ? rows.get(row).getPlayer() : null;
	}

	/**
	 * Returns a list of the opponents up to the current round of the player at
	 * the given index.
	 *
	 * @param row
	 *            the row index
	 * @return a List of opponents
	 */
	public List<Id<Player>> getOpponents(int row) {
		return row != -1 ? rows.get(row).getOpponents() : new ArrayList<Id<Player>>();
	}

	/**
	 * Finds a player in this model.
	 *
	 * @param p
	 *            the player to find.
	 * @return The index of this player, or -1, if not found
	 */
	public int findPlayer(Player p) {
		if (p != null) {
			for (int i = 0; i < rows.size(); i++) {
				if (rows.get(i).getPlayer().getId().equals(p.getId())) {
					return i;
				}
			}
		}
		return -1;
	}

	public int getRound() {
		return round;
	}

	/**
	 * Re-sorts for the new round, which also changes the number of round columns, but fires no
	 * event.
	 */
	public void setRound(int round) {
		this.round = round;
		sort();
	}

	public boolean isShowLocation() {
		return showLocation;
	}

	public void setShowLocation(boolean showLocation) {
		this.showLocation = showLocation;
	}

	public boolean isShowPairings() {
		return showPairings;
	}

	public void setShowPairings(boolean showPairings) {
		this.showPairings = showPairings;
	}

	public boolean isShowNextRound() {
		return showNextRound;
	}

	public void setShowNextRound(boolean showNextRound) {
		this.showNextRound = showNextRound;
		fireTableDataChanged();
	}

	private class RowComparator implements Comparator<Row>, Serializable {

		@Override
		public int compare(Row o1, Row o2) {
			// Orders rows by ascending order value at the current round.
			return o1.getPlayer().getScore(round).getOrder() - o2.getPlayer().getScore(round).getOrder();
		}

	}

	private class Row {

		private Player player;
		/**
		 * Games indexed by zero-based round; the list grows with null entries on demand, so a slot
		 * never set reads as no game.
		 */
		private ArrayList<Game> games;

		public Row(Player player) {
			this.player = player;
			games = new ArrayList<>(getTournamentInfo().getRounds());
			if (player == null) {
				Object o = null;
			}
		}

		public Player getPlayer() {
			return player;
		}

		public void setPlayer(Player player) {
			this.player = player;
			if (player == null) {
				Object o = null;
			}
		}

		@Override
		public boolean equals(Object obj) {
			try {
				return obj instanceof Row ? player.getId().equals(((Row) obj).player.getId()) : false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		public int hashCode() {
			return player.getId().hashCode();
		}

		public Game getGame(int round) {
			// Reading a slot also grows the list to at least round + 1 entries.
			ensureGamesListSize(round + 1);
			return games.get(round);
		}

		public void setGame(int round, Game g) {
			ensureGamesListSize(round + 1);
			games.set(round, g);
		}

		private void ensureGamesListSize(int i) {
			while (games.size() < i) {
				games.add(null);
			}
		}

		private List<Id<Player>> getOpponents() {
			List<Id<Player>> opponents = new ArrayList<>();
			// Slots 0 to round - 1 cover rounds 1 to round; a round without a game adds nothing.
			for (int i = 0; i < round; i++) {
				Game g = getGame(i);
				if (g != null)
					opponents.add(g.getOpponent(player.getId()));
			}
			return opponents;
		}
	}
}
