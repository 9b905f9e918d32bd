/*
 * Table model for the pairing analyzer that lists each player with a real game in one round,
 * showing score, subrank, up/down and black/white counts, colour and opponent. addPlayers builds
 * PlayerData rows from a PairingInformation and keeps them sorted by descending score, then
 * ascending subrank. Each rebuild first filters the rows by the two flags into visiblePlayers. It
 * then gives the helper a link between each visible player and their visible opponent, which
 * column 0 renders. The table and the helper both index rows in visiblePlayers, so they are
 * rebuilt together before listeners are notified.
 */
package goblin.client.models;

import goblin.client.i18n.GuiMessages;
import goblin.client.i18n.I18N;
import goblin.client.models.helper.ConnectionVisualizationHelper;
import goblin.common.format.PlayerFormat;
import goblin.common.format.ScoreFormat;
import goblin.common.helper.PairingInformation;
import goblin.common.objects.Game.Game;
import goblin.common.objects.Id;
import goblin.common.objects.Player.Player;
import goblin.common.objects.Tournament.Rating;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class PairingAnalyzerPlayerTableModel extends AbstractTableModel {

	/**
	 * All players added so far, in compareTo order; visiblePlayers is a filtered view of this
	 * list.
	 */
	private List<PlayerData> players;
	private List<PlayerData> visiblePlayers;
	/**
	 * Connections are stored by visible row index, so they are recomputed on every rebuild.
	 */
	private ConnectionVisualizationHelper connectionVisualizationHelper;
	private final int round;
	private final Rating rating;
	private final I18N i18n;
	private boolean showingUpDownOnly;
	private boolean showingBadBWOnly;

	public PairingAnalyzerPlayerTableModel(int round, Rating rating, I18N i18n) {
		super();
		this.round = round;
		this.rating = rating;
		this.i18n = i18n;
		players = new ArrayList<>();
		visiblePlayers = new ArrayList<>();
		connectionVisualizationHelper = new ConnectionVisualizationHelper();
	}

	public void addPlayers(PairingInformation info) {
		// For each player, every game is scanned and the last real game of this round that
		// contains them is kept; a player with no such game gets no row.
		for (Player p : info.getPlayers()) {
			Game game = null;
			for (Game g : info.getGames()) {
				if (g.isPlayersGame(p.getId()) && g.isReal() && g.getRoundFrom() == round) {
					game = g;
				}
			}
			if (game != null) {
				PlayerData pd = new PlayerData(p, info, game);
				// Inserting at the binarySearch insertion point keeps compareTo order; a tie in
				// both score and subrank inserts at the found index.
				int pos = Collections.binarySearch(players, pd);
				if (pos < 0)
					pos = -pos - 1;
				players.add(pos, pd);
			}
		}
		// Rows accumulate across calls, so clear is needed before reloading.
		rebuildVisible();
	}

	public void clear() {
		visiblePlayers.clear();
		players.clear();
		fireTableDataChanged();
	}

	private boolean isPlayerVisible(PlayerData pd) {
		return (!showingUpDownOnly || pd.upDown) && (!showingBadBWOnly || pd.badBW);
	}

	private void rebuildVisible() {
		visiblePlayers.clear();
		for (PlayerData pd : players) {
			if (isPlayerVisible(pd))
				visiblePlayers.add(pd);
		}
		// Each visible row is linked to its opponent's visible row. A pair with both players
		// visible is added once from each side. An opponent hidden by a filter gives -1 and no
		// link.
		connectionVisualizationHelper.clear();
		for (int i = 0; i < visiblePlayers.size(); i++) {
			int pos = getIndex(visiblePlayers.get(i).oppId);
			if (pos >= 0)
				connectionVisualizationHelper.addConnection(i, pos);
		}
		// compute runs after all links are added and before the event, because column 0 of
		// getValueAt reads its result.
		connectionVisualizationHelper.compute();
		fireTableDataChanged();
	}

	/**
	 * Linear search over the visible rows by player id; returns -1 when the id is absent.
	 */
	private int getIndex(Id<Player> id) {
		for (int i = 0; i < visiblePlayers.size(); i++) {
			if (visiblePlayers.get(i).thisId.equals(id))
				return i;
		}
		return -1;
	}

	@Override
	public int getRowCount() {
		return visiblePlayers.size();
	}

	@Override
	public int getColumnCount() {
		// Must match the cases 0 to 7 in getColumnName and getValueAt.
		return 8;
	}

	@Override
	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
			case 0:
				return "";
			case 1:
				return GuiMessages.getString("Analyzer.Name");
			case 2:
				return GuiMessages.getString("Analyzer.Score");
			case 3:
				return GuiMessages.getString("Analyzer.Subrank");
			case 4:
				return GuiMessages.getString("Analyzer.UpDown");
			case 5:
				return GuiMessages.getString("Analyzer.BW");
			case 6:
				return GuiMessages.getString("Analyzer.Color");
			case 7:
				return GuiMessages.getString("Analyzer.Opponent");
			default:
				return super.getColumnName(columnIndex);
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		PlayerData pd = visiblePlayers.get(rowIndex);
		switch (columnIndex) {
			case 0:
				// Uses the display row index, which is the same index the connections were added
				// with.
				return connectionVisualizationHelper.getConnectionString(rowIndex);
			case 1:
				return pd.name;
			case 2:
				return pd.scoreString;
			case 3:
				return pd.subrank;
			case 4:
				return pd.up + "/" + pd.down;
			case 5:
				return pd.black + "/" + pd.white;
			case 6:
				return GuiMessages.getString(pd.havingBlack ? "Analyzer.B" : "Analyzer.W");
			case 7:
				return pd.opponent;
			default:
				return null;
		}
	}

	public boolean isShowingBadBWOnly() {
		return showingBadBWOnly;
	}

	public void setShowingBadBWOnly(boolean showingBadBWOnly) {
		this.showingBadBWOnly = showingBadBWOnly;
		rebuildVisible();
	}

	public boolean isShowingUpDownOnly() {
		return showingUpDownOnly;
	}

	public void setShowingUpDownOnly(boolean showingUpDownOnly) {
		this.showingUpDownOnly = showingUpDownOnly;
		rebuildVisible();
	}

	private class PlayerData implements Comparable<PlayerData> {

		private String name;
		private String opponent;
		private String scoreString;
		private int score;
		private int subrank;
		private int up;
		private int down;
		private int black;
		private int white;
		private boolean upDown;
		private boolean havingBlack;
		private boolean badBW;
		private Id<Player> thisId;
		private Id<Player> oppId;

		public PlayerData(Player player, PairingInformation info, Game game) {
			super();
			thisId = player.getId();
			oppId = game.getOpponent(player.getId());
			name = PlayerFormat.formatPlayer(player, null, true, false);
			opponent = PlayerFormat.formatPlayer(oppId.getObject(), null, true, false);
			// Score and subrank come from the standings before this round, so the sort reflects
			// the position the pairing was made from.
			score = player.getScore(round - 1).getScore();
			subrank = player.getScore(round - 1).getSubRank();
			scoreString = ScoreFormat.formatScore(score, rating, false, i18n);
			// These four counts are requested for round itself, unlike the score, which uses round
			// - 1.
			up = info.getGamesDrawedUp(player, round);
			down = info.getGamesDrawedDown(player, round);
			black = info.getGamesPlayedBlack(player, round);
			white = info.getGamesPlayedWhite(player, round);
			// upDown is true when either the up count or the down count for this round is larger
			// than it was for the previous round; e.g. up 2 against 1 before sets it.
			upDown = up > info.getGamesDrawedUp(player, round - 1);
			upDown |= down > info.getGamesDrawedDown(player, round - 1);
			havingBlack = game.getBlack().equals(player.getId());
			// Flags a black/white gap of more than one, e.g. 4 black against 2 white.
			badBW = Math.abs(black - white) > 1;
		}

		public PlayerData(Player player, Collection<Id<Game>> games) {
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof PlayerData ? compareTo((PlayerData) obj) == 0 : false;
		}

		@Override
		public int hashCode() {
			// Hashes only on score; rows equal by compareTo always share a score, so this stays
			// consistent with equals.
			return score;
		}

		@Override
		public int compareTo(PlayerData other) {
			// Higher score comes first, since other.score - score is negative when this score is
			// larger; e.g. 10 against 8 gives -2. Ties put the lower subrank first.
			if (score != other.score)
				return other.score - score;
			return subrank - other.subrank;
		}
	}
}
