/*
 * Declares a game between a black and a white player in a tournament: its round span, board,
 * handicap and komi, pairing type, result, and whether it is a bye or a null game. The two shared
 * comparators work on game ids but both come from nested classes of GameImpl, so sorting ids
 * resolves each id to its GameImpl. Each PairingType constant returns its own distinct number from
 * getValue and a dotted key string from toString.
 */
package goblin.common.objects.Game;

import goblin.common.objects.Game.Impl.GameImpl;
import goblin.common.objects.HasValue;
import goblin.common.objects.Id;
import goblin.common.objects.Identifiable;
import goblin.common.objects.Player.Player;
import goblin.common.objects.Tournament.TournamentInfo;

import java.util.Comparator;

public interface Game extends Identifiable<Game> {
	public static final int TYPE = 0x19;
	/**
	 * Orders by round span, then by board with board 0 placed last, then by the ids themselves.
	 */
	Comparator<Id<Game>> BOARD_COMPARATOR = new GameImpl.BoardComperator();
	Comparator<Id<Game>> BLACK_COMPARATOR = new GameImpl.BlackNameComperator();

	enum PairingType implements HasValue {
		AUTOMATIC {
			@Override
			public int getValue() {
				return 0x1300;
			}

			@Override
			public String toString() {
				return "pairing.automatic";
			}
		},
		FORCED {
			@Override
			public int getValue() {
				return 0x1301;
			}

			@Override
			public String toString() {
				return "pairing.forced";
			}
		},
		UNWANTED {
			@Override
			public int getValue() {
				return 0x1302;
			}

			@Override
			public String toString() {
				return "pairing.unwanted";
			}
		}
	}

	public Id<TournamentInfo> getTournament();

	/**
	 * True when the round lies inside the inclusive span from getRoundFrom to getRoundTo.
	 */
	public boolean isRound(int round);

	public boolean isReal();

	public boolean isDrawed();

	public boolean isUnwanted();

	public boolean isWhiteNobody();

	public int getRoundFrom();

	public int getRoundTo();

	public void setRoundFrom(int roundFrom);

	public void setRoundTo(int roundTo);

	public void setSingleRound(int round);

	public int getBoard();

	public void setBoard(int board);

	public Id<Player> getBlack();

	public void setBlack(Id<Player> black);

	public Id<Player> getWhite();

	public void setWhite(Id<Player> white);

	public double getHandicap();

	/**
	 * In GameImpl this is 1 when handicap and komi are both 0, and the raw handicap otherwise.
	 */
	public double getAdjustedHandicap();

	public void setHandicap(double handicap);

	public double getKomi();

	public void setKomi(double komi);

	public Result getResult();

	public Id<Player> getOpponent(Id<Player> player);

	public PairingType getPairingType();

	public void setPairingType(PairingType type);

	public boolean isPlayersGame(Id<Player> id);

	public boolean isBye();

	public boolean isNullGame();

	public boolean isAutomaticColor();

	public void setAutomaticColor(boolean b);

}
