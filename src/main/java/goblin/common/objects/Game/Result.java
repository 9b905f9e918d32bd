/*
 * Declares a game outcome: who won, how the game ended, points and scores for each colour, and
 * parsing from a short code. Each Type and Winner constant returns its own number from getValue
 * and a dotted key string from toString. TYPE is the value that ResultImpl returns from getType.
 */
package goblin.common.objects.Game;

import goblin.common.objects.HasValue;
import goblin.common.objects.Id;
import goblin.common.objects.Identifiable;
import goblin.common.objects.Player.Player;

public interface Result extends Identifiable<Result> {

	/**
	 * How a decided game ended; ResultImpl starts at NORMAL, and makeBye and makeNullGame set
	 * NOFIGHT.
	 */
	enum Type implements HasValue {
		NORMAL {
			@Override
			public int getValue() {
				return 0x1200;
			}

			@Override
			public String toString() {
				return "type.normal";
			}
		},
		TIME {
			@Override
			public int getValue() {
				return 0x1201;
			}

			@Override
			public String toString() {
				return "type.time";
			}
		},
		RESIGN {
			@Override
			public int getValue() {
				return 0x1202;
			}

			@Override
			public String toString() {
				return "type.resign";
			}
		},
		NOFIGHT {
			@Override
			public int getValue() {
				return 0x1203;
			}

			@Override
			public String toString() {
				return "type.nofight";
			}
		}
	}

	/**
	 * OPEN is a fresh result's value; in ResultImpl.getPointsDiff both OPEN and MISSING count as
	 * -1000.
	 */
	enum Winner implements HasValue {
		BLACK {
			@Override
			public int getValue() {
				return 0x1100;
			}

			@Override
			public String toString() {
				return "winner.black";
			}
		},
		WHITE {
			@Override
			public int getValue() {
				return 0x1101;
			}

			@Override
			public String toString() {
				return "winner.white";
			}
		},
		JIGO {
			@Override
			public int getValue() {
				return 0x1102;
			}

			@Override
			public String toString() {
				return "winner.jigo";
			}
		},
		MISSING {
			@Override
			public int getValue() {
				return 0x1103;
			}

			@Override
			public String toString() {
				return "winner.missing";
			}
		},
		OPEN {
			@Override
			public int getValue() {
				return 0x1104;
			}

			@Override
			public String toString() {
				return "winner.open";
			}
		}
	}

	public static final int TYPE = 0x1a;

	public Game getGame();

	public double getPointsBlack();

	public void setPointsBlack(double pointsBlack);

	public double getPointsWhite();

	public void setPointsWhite(double pointsWhite);

	public Type getResultType();

	public void setResultType(Type resultType);

	public Winner getWinner();

	public void setWinner(Winner winner);

	public int getScoreBlack();

	public int getScoreWhite();

	public int getScore(Id<Player> player);

	/**
	 * Codes are a b, w or j winner followed by a type character, or a lone o or m for open or
	 * missing.
	 */
	public void setResultFromString(String s);

}
