package goblin.common.format;

import goblin.common.interfaces.I18NIntf;
import goblin.common.objects.Game.Game;

/**
 * A class to format various game param
 */
public class GameFormat {

	/**
	 * Creates a string that describes players engaged in the game
	 * @param game game object
	 * @return  black - white or black - NN
	 * or NN - NN
	 */
	public static String formatGame(Game game) {
		// Only the white side is tested for being nobody. When white is present, black's toString
		// is used as is.
		if (game.isWhiteNobody()) {
			if (game.getBlack().getObject().isNobody()) {
				return "NN - NN"; //$NON-NLS-1$
			}
			return game.getBlack().getObject().toString() + " - NN"; //$NON-NLS-1$
		} else {
			return game.getBlack().getObject().toString() + " - " +  //$NON-NLS-1$
				game.getWhite().getObject().toString();
		}
	}

	/**
	 * Convert game handicap to string
	 * @param game game to use
	 * @param hideTrivial -- do not show trivial values, like 0 or 1 
	 * @param i18n interface to database
	 * @return string representation of the games's handicap 
	 */
	public static String formatHandicap(Game game, boolean hideTrivial, I18NIntf i18n) {
		if (game != null) {
			// A fractional handicap is always shown. With hideTrivial, whole values 0 and 1 give
			// "", so 0.5 gives "0.5", 1 gives "" and 3 gives "3".
			if (game.getHandicap() != Math.floor(game.getHandicap())) {
				return formatDouble(game.getHandicap(), i18n, false);
			} else if (game.getHandicap() != 0 && game.getHandicap() != 1 || !hideTrivial) {
				return formatDouble(game.getHandicap(), i18n, false);
			} else {
				return "";
			}
		} else {
			return "";
		}
	}

	/**
	 * Convert game komi to string
	 * @param game game to use
	 * @param hideZero -- do not show trivial value 0 
	 * @param i18n interface to database
	 * @return string representation of the games's komi 
	 */
	public static String formatKomi(Game game, boolean hideZero, I18NIntf i18n) {
		return formatKomi(game, hideZero, i18n, false);
	}

	/**
	 * Convert game komi to string
	 * @param game game to use
	 * @param hideZero -- do not show trivial value 0 
	 * @param i18n interface to database
	 * @param prependPlus means values >=0 will get a + prepended
	 * @return string representation of the games' komi 
	 */
	public static String formatKomi(Game game, boolean hideZero, I18NIntf i18n, boolean prependPlus) {
		// A null game gives "". A komi of 0 gives "" only when hideZero is set.
		if (game != null && (game.getKomi() != 0 || !hideZero)) {
			return formatDouble(game.getKomi(), i18n, prependPlus);
		} else {
			return "";
		}
	}

	/**
	 * Helper method to format a double either as "1.5" or as "1" without decimal part
	 * depending if the value has decimals or not.
	 * @param value to format
	 * @param i18n interface to database
	 * @param prependPlus means values >=0 will get a + prepended
	 * @return a string of that value
	 */
	private static String formatDouble(double value, I18NIntf i18n, boolean prependPlus) {
		// Zero counts as non-negative, so with prependPlus 0 gives "+0" and 6.5 gives "+6.5".
		// Negatives carry their own sign.
		String addPre = (value>=0 && prependPlus)?"+":"";
		// Whole values print with no decimals. Others print with one decimal in the locale's
		// separator, so any further decimals are rounded away.
		if (Math.round(value) == value) {
			return addPre+String.format(i18n.getLocale(),"%.0f",value);
		} else {
			return addPre+String.format(i18n.getLocale(),"%.1f",value);
		}
	}

}
