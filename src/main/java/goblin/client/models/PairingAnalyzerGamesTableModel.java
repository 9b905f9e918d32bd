/*
 * Table model for the pairing analyzer that lists the real games of one round, one row per game,
 * with the two players, their strength gap, score gap, colour history and handicap/komi. addGames
 * turns the games of a PairingInformation into GameData rows kept sorted by board. visibleGames
 * holds the subset that passes the two filter flags. Each change to the game list or to a flag
 * rebuilds visibleGames and fires a full data-changed event, so row indices always refer to
 * visibleGames. All values for a row are computed once when it is built, and the filters only
 * choose among rows.
 */
package goblin.client.models;

import goblin.client.i18n.GuiMessages;
import goblin.client.i18n.I18N;
import goblin.common.format.GameFormat;
import goblin.common.format.PlayerFormat;
import goblin.common.format.ScoreFormat;
import goblin.common.helper.PairingInformation;
import goblin.common.objects.Game.Game;
import goblin.common.objects.Player.Player;
import goblin.common.objects.Tournament.Rating;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class PairingAnalyzerGamesTableModel extends AbstractTableModel {

	private final int round;
	private final Rating rating;
	private final I18N i18n;

	/**
	 * All games added so far, kept sorted by board number; visibleGames is rebuilt from it and
	 * holds references to the same GameData objects.
	 */
	private List<GameData> games;
	private List<GameData> visibleGames;
	/**
	 * When true, only rows flagged upDown are shown; it is combined with showingBadBWOnly by AND.
	 */
	private boolean showingUpDownOnly;
	private boolean showingBadBWOnly;

	public PairingAnalyzerGamesTableModel(int round, Rating rating, I18N i18n) {
		super();
		this.round = round;
		this.rating = rating;
		this.i18n = i18n;
		games = new ArrayList<>();
		visibleGames = new ArrayList<>();
	}

	@Override
	public int getRowCount() {
		return visibleGames.size();
	}

	@Override
	public int getColumnCount() {
		// Must match the cases 0 to 5 handled in getColumnName and getValueAt.
		return 6;
	}

	@Override
	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
			case 0:
				return GuiMessages.getString("Analyzer.Black");
			case 1:
				return GuiMessages.getString("Analyzer.White");
			case 2:
				return GuiMessages.getString("Analyzer.DeltaStrength");
			case 3:
				return GuiMessages.getString("Analyzer.DeltaScore");
			case 4:
				return GuiMessages.getString("Analyzer.BlackWhite");
			case 5:
				return GuiMessages.getString("Analyzer.Handicap");
			default:
				return super.getColumnName(columnIndex);
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// rowIndex counts visible rows only, so games hidden by a filter can't be reached here.
		GameData gameData = visibleGames.get(rowIndex);
		switch (columnIndex) {
			case 0:
				return gameData.black;
			case 1:
				return gameData.white;
			case 2:
				return gameData.deltaRating;
			case 3:
				return gameData.deltaScore;
			case 4:
				return gameData.blackWhite;
			case 5:
				return gameData.hcKomi;
			default:
				return null;
		}
	}

	/**
	 * Adds to the existing list without clearing it, so clear must be called before reloading;
	 * games that are not real or belong to another round are skipped.
	 */
	public void addGames(PairingInformation info) {
		for (Game g : info.getGames()) {
			if (g.isReal() && g.getRoundFrom() == round) {
				GameData gd = new GameData(g, info);
				// binarySearch returns -(insertion point) - 1 when no row has this board; e.g.
				// boards [1, 3] and new board 2 give -2, which is turned back into position 1. If
				// a row with an equal board exists, the new row goes at the found index.
				int pos = Collections.binarySearch(games, gd);
				if (pos < 0)
					pos = -pos - 1;
				games.add(pos, gd);
			}
		}
		// The filtered view is refreshed once after the whole batch rather than once per game.
		rebuildVisible();
	}

	public void clear() {
		visibleGames.clear();
		games.clear();
		fireTableDataChanged();
	}

	private void rebuildVisible() {
		visibleGames.clear();
		for (GameData gameData : games) {
			if (isGameVisible(gameData))
				visibleGames.add(gameData);
		}
		fireTableDataChanged();
	}

	private boolean isGameVisible(GameData gameData) {
		// A cleared flag lets every row through; with both flags set, a row must be both upDown
		// and badBW.
		return (!showingUpDownOnly || gameData.upDown) && (!showingBadBWOnly || gameData.badBW);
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

	private class GameData implements Comparable<GameData> {

		private String black, white;
		private int board;
		private String deltaScore;
		private int deltaRating;
		private String blackWhite;
		private String hcKomi;
		private boolean badBW;
		private boolean upDown;

		public GameData(Game game, PairingInformation info) {
			Player blackPlayer = game.getBlack().getObject();
			Player whitePlayer = game.getWhite().getObject();
			black = PlayerFormat.formatPlayer(blackPlayer, null, true, false);
			white = PlayerFormat.formatPlayer(whitePlayer, null, true, false);
			board = game.getBoard();
			// The score gap is taken from the standings before this round (round - 1), so the
			// game's own result doesn't affect it; the sign is dropped because only the size of
			// the gap is shown.
			int diff = Math.abs(info.getScoreDiff(blackPlayer, whitePlayer, round - 1));
			deltaScore = ScoreFormat.formatScore(diff, rating, false, i18n);
			hcKomi = String.format("%s/%s", GameFormat.formatHandicap(game, false, i18n),
					GameFormat.formatKomi(game, false, i18n));
			// The strength gap uses the rating value or the offset depending on the tournament's
			// rating setting, again as an absolute value.
			if (rating.isUseRating()) {
				deltaRating = Math.abs(blackPlayer.getStrength().getRating() - whitePlayer.getStrength().getRating());
			} else {
				deltaRating = Math.abs(blackPlayer.getStrength().getOffset() - whitePlayer.getStrength().getOffset());
			}
			// These colour counts cover the games played before this round.
			int bB = info.getGamesPlayedBlack(blackPlayer, round - 1);
			int bW = info.getGamesPlayedWhite(blackPlayer, round - 1);
			int wB = info.getGamesPlayedBlack(whitePlayer, round - 1);
			int wW = info.getGamesPlayedWhite(whitePlayer, round - 1);
			blackWhite = String.format("%d/%d vs. %d/%d", bB, bW, wB, wW);
			// Adds the colours this game assigns: the black player gets one more black, and the
			// white player one more white ((wB - 1) - wW equals wB - (wW + 1)). E.g. bB=3 and bW=2
			// give |4 - 2| = 2 > 1, so the game is flagged.
			badBW = (Math.abs((bB + 1) - bW) > 1) || (Math.abs((wB - 1) - wW) > 1);
			// Flags a game whose score gap is 50 or more, in the units returned by getScoreDiff.
			upDown = diff >= 50;
		}

		@Override
		public boolean equals(Object obj) {
			// Two rows are equal exactly when they share a board number, which matches compareTo
			// and hashCode.
			return obj instanceof GameData ? compareTo((GameData) obj) == 0 : false;
		}

		@Override
		public int hashCode() {
			return board;
		}

		@Override
		public int compareTo(GameData o) {
			return board - o.board;
		}
	}
}
