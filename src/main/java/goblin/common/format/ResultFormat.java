package goblin.common.format;

import goblin.common.interfaces.I18NIntf;
import goblin.common.objects.Game.Game;
import goblin.common.objects.Game.Result;
import goblin.common.objects.Id;
import goblin.common.objects.Player.Player;
import goblin.common.objects.Tournament.TournamentInfo;

/**
 * A class to format game results
 */
public class ResultFormat {

	/**
	 * Creates a color-separated string (dependent on color names) describing a result
	 * @param result to use
	 * @param hideScore show only the winner's color (or -- for jigo) instead of the points
	 * @param i18n interface to database
	 * @return result string
	 */
	public static String formatResult(Result result, boolean hideScore, I18NIntf i18n) {
		switch (result.getWinner()) {
		case BLACK:
		case WHITE:
			{
				String color = getColorName(result.getWinner()==Result.Winner.BLACK, i18n);
				switch(result.getResultType()) {
				case NORMAL:
					if (hideScore) {
						return color;
					} else {
						double b = result.getPointsBlack();
						double w = result.getPointsWhite();
						// Each side gets 0 decimals when whole and 1 otherwise, e.g. b=7, w=6.5
						// gives "%.0f : %.1f" and prints "7 : 6.5". The doubled % escapes the
						// specifier.
						String format = String.format("%%.%df : %%.%df", b==Math.floor(b)?0:1, w==Math.floor(w)?0:1);
						return String.format(i18n.getLocale(),format, b, w);
					}
				case RESIGN:
					return color + getL10n(i18n, "result.resign");
				case TIME:
					return color + getL10n(i18n, "result.time");
				case NOFIGHT:
					return color + "!";
				}
			}
		case JIGO:
			if (hideScore) {
				return "--";
			} else {
				double b = result.getPointsBlack();
				double w = result.getPointsWhite();
				String format = String.format("%%.%df : %%.%df", b==Math.floor(b)?0:1, w==Math.floor(w)?0:1);
				return String.format(i18n.getLocale(),format, b, w).replace(".0", "");
			}
		case OPEN:
			return "";
		case MISSING:
			return getL10n(i18n, "result.missing");
		default:
			return "";
		}
	}

	/**
	 * Creates a color-separated string describing a result from a specific player
	 * @param game to use
	 * @param player the player to whom to report result to
	 * @param rnd the number put in front of the result
	 * @param aggregate short form without color and handicap
	 * @param showHandicap show color and handicap in the short form too
	 * @param i18n interface to database
	 * @return result string made of the number, the mark (+, - or =), "/" or "!" for no fight,
	 * the color name and the handicap
	 */
	public static String formatResult(Game game, Id<Player> player, int rnd, boolean aggregate, boolean showHandicap, I18NIntf i18n) {
		// Result from one player's side. A round number and a mark are followed by "/" or "!",
		// then the colour name and the handicap, e.g. round 3 won as black with handicap 2 gives
		// "3+/" + black's name + "2".
		Result.Winner win = game.getResult().getWinner();
		Result.Type type = game.getResult().getResultType();
		String okSign = "/";
		String color = getColorName(player.equals(game.getBlack()), i18n);
		// Defaults to '-', so any win by the opponent reads as a loss.
		int mark = (int)'-';
		switch (win) {
		case BLACK:
			if (player.equals(game.getBlack())) {
				mark = (int)'+'; 
			}
			break;
		case WHITE:
			if (player.equals(game.getWhite())) {
				mark = (int)'+'; 
			}
			break;
		case JIGO:
			mark = (int)'=';
			// A jigo without a fight is only "--", with no round or colour.
			if (type == Result.Type.NOFIGHT) {
				return "--";
			}
			break;
		case MISSING:
			return "0-";
		default:
			return "?";
		}

		String fmt;

		// The short form drops the colour and "/" and keeps only "!" for no fight, e.g. "3+" or
		// "3+!".
		if (aggregate && !showHandicap) {
			fmt = String.format("%d%c%s", rnd, (char)mark, type != Result.Type.NOFIGHT ? "" : "!");
		} else {
			fmt = String.format("%d%c%s%s", rnd, (char)mark, type != Result.Type.NOFIGHT ? okSign : "!", color);
		}
		// The handicap is floored, so 2.5 shows as 2. It is shown only outside the short form or
		// when showHandicap is set.
		if (game.getHandicap() > 0 && (!aggregate || showHandicap)) {
			fmt += Integer.toString((int)Math.floor(game.getHandicap()));
		}
		return fmt;
	}

	/**
	 * Creates a color-separated string (dependent on color names) describing a result
	 * @param result to use
	 * @param t reference to the tournament
	 * @param i18n interface to database
	 * @return result string
	 */
	public static String formatResult(Result result, TournamentInfo t, I18NIntf i18n) {
		// Points are shown only when the rating allows editing the weight. Otherwise only the
		// winner's colour is shown.
		return formatResult(result, !t.getProperties().getRating().isAllowEditWeight(), i18n);
	}

	/**
	 * Creates a color-separated string (dependent on color names) describing a result
	 * @param game to use
	 * @param t reference to the tournament
	 * @param i18n interface to database
	 * @return result string
	 */
	public static String formatResult(Game game, TournamentInfo t, I18NIntf i18n) {
		return formatResult(game.getResult(), t, i18n);
	}

	private static String getColorName(boolean black, I18NIntf i18n) {
		return black ? i18n.get("color.black") : i18n.get("color.white"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static String getL10n(I18NIntf i18n, String key) {
		return i18n.get(key);
	}

}
