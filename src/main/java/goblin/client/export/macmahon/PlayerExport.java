/*
 * Writes one player as a binary McMahon record, using the helpers inherited from Export.
 * writePlayer writes the names, indices into the shared country and club lists, one four-word
 * entry per round through writeGame, then flags, strength and start score, and after the closing
 * bracket a short trailer. The player, country and club lists must be the same lists, in the same
 * order, that the tournament writer puts into the file, because every index written here points
 * into them.
 */
package goblin.client.export.macmahon;

import goblin.common.objects.Game.Game;
import goblin.common.objects.Game.Result;
import goblin.common.objects.Id;
import goblin.common.objects.Player.Player;
import goblin.common.objects.Tournament.TournamentInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

/**
 * This is an export of a player for McMahon.
 */
public class PlayerExport extends Export {

	// Constants
	private static final String CLASS_NAME = "TPlayer";
	/**
	 * A player record always holds this many round entries, whatever the tournament's own round
	 * count.
	 */
	private static final int ROUNDS = 18;

	private static final int[] EMPTY_ROUND = new int[]{ 0xFFFE, 0, 0, 0 };
	private static final int[] BYE         = new int[]{ 0xFFFF, 0x2002, 0, 0 };
	private static final int[] SLEEP       = new int[]{ 0xFFFE, 0x0800, 0, 0 };

	// Members
	private TournamentInfo info;
	private List<Id<Player>> players;
	private List<String> countries;
	private List<String> clubs;

	public PlayerExport(TournamentInfo info, List<Id<Player>> players, List<String> countries, List<String> clubs) {
		this.info = info;
		this.players = players;
		this.countries = countries;
		this.clubs = clubs;
	}

	public void writePlayer(OutputStream out, Player p, List<Game> games) throws IOException {
		writeOpener(out);
		writeString(out, CLASS_NAME);

		writeString(out, p.getLastName(), 29);
		writeString(out, p.getFirstName(), 19);

		// 1-based indices into the country and club lists
		writeInt16(out, Collections.binarySearch(countries, p.getCountry(), String.CASE_INSENSITIVE_ORDER) + 1);
		// Both lookups need their lists sorted with String.CASE_INSENSITIVE_ORDER, as getCountries
		// and getClubs build them; a match at index 2 is written as 3.
		writeInt16(out, Collections.binarySearch(clubs, p.getCity(), String.CASE_INSENSITIVE_ORDER) + 1);

		// round is incremented inside the test, so the body sees 1 through 18: the last pass
		// checks 17 < 18 and runs with 18.
		int round = 0;
		while(round++ < ROUNDS) {
			Game p_game = null;
			// The first game of this round that is not unwanted is taken; if none matches, the
			// null makes writeGame emit the empty-round entry.
			for(Game game : games) {
				if(game.isRound(round) && !game.isUnwanted()) {
					p_game = game;
					break;
				}
			}
			writeGame(out, p, p_game);
		}

		writeInt16(out, 0xFFFD);
		writeInt16(out, composePlayerFlags(p));
		writeStrength(out, p.getStrength());
		// Integer division: a start score of 100 is written as 4, and 30 as 1.
		writeInt16(out, p.getStartScore() / 25);
		writeCloser(out);

		// Fields after the closer are the rating, the player's 1-based position in the sorted list
		// (0 if absent), a zero word and an empty string.
		writeInt16(out, p.getStrength().getRating());
		writeInt16(out, players.indexOf(p.getId()) + 1);
		writeInt16(out, 0);
		writeString(out, "");
	}

	private int composePlayerFlags(Player p) {
		// Example: a non-preliminary player without an Asian name who is the joker gives 0x0400 |
		// 0x0040 | 0x0080 = 0x04C0.
		return 0x0400 | (p.isAsianName() ? 0x0100 : 0) | (p.isPreliminary() ? 0x0020 : 0x0040) | (p.getId().equals(info.getJoker()) ? 0x0080 : 0);
	}

	private void writeGame(OutputStream out, Player player, Game game) throws IOException {
		//opponent and state
		if(game != null) {
			if(game.isReal()) {
				int[] gameData = new int[4];
				// Handicap is stored doubled and truncated, so 1.5 becomes 3; the 0x0300 bits are
				// set only when that value is positive.
				final int handicap = (int)(2 * game.getAdjustedHandicap());
				// Opponent's 0-based position in the sorted player list.
				gameData[0] = players.indexOf(game.getOpponent(player.getId()));
				gameData[1] = handicap > 0 ? 0x0300 : 0;
				// The colour bit depends on whether this player is Black; the result bit below
				// depends on the winner and on whether the result is NOFIGHT.
				gameData[1] |= game.getBlack().equals(player.getId()) ? 0x1000 : 0x2000;
				switch(game.getResult().getWinner()) {
				case BLACK:
					gameData[1] |= (game.getResult().getResultType() == Result.Type.NOFIGHT) ? 0x0040 : 0x0002;
					break;
				case WHITE:
					gameData[1] |= (game.getResult().getResultType() == Result.Type.NOFIGHT) ? 0x0020 : 0x0004;
					break;
				case JIGO:
					gameData[1] |= (game.getResult().getResultType() == Result.Type.NOFIGHT) ? 0x4000 : 0x0008;
					break;
				case OPEN:
					gameData[1] |= 0x0001;
					break;
				case MISSING:
					gameData[1] |= 0x0010;
					break;
				default:
				}
				gameData[2] = handicap;
				gameData[3] = game.getBoard();
				writeInt16Array(out, gameData);
			}
			else {
				// A game that is not real gets a fixed four-word entry: BYE for a bye, otherwise
				// SLEEP.
				writeInt16Array(out, game.isBye() ? BYE : SLEEP);
			}
		}
		else {
			writeInt16Array(out, EMPTY_ROUND);
		}
	}
}
