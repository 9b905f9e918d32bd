package goblin.common.format;

import goblin.common.interfaces.I18NIntf;
import goblin.common.objects.Player.Score;
import goblin.common.objects.Tournament.Ranking.BaseComparator;
import goblin.common.objects.Tournament.Rating;
import goblin.common.objects.Tournament.TournamentInfo;

/** A class to format various score types */
public class ScoreFormat {

	/**
	 * Converts the value to string
	 * @param value to use
	 * @param r used rating to get scale
	 * @param internal flag whether the value is internal and has to be scaled
	 * @param i18n language context
	 * @return formatted score string
	 */
	public static String formatScore(int value, Rating r, boolean internal, I18NIntf i18n) {
		// Internal values times the rating scale give hundredths. With value 15 and scale 10,
		// s=150 prints "1.5", 200 prints "2" and 125 prints "1.25".
		int s;
		if (internal) {
			s = value * r.getScale();
		} else {
			s = value;
		}
		// Java's % keeps the sign, so -150 still prints "-1.5".
		if (s%100 == 0) {
			return Integer.toString(s/100);
		} else if (s%10 == 0) {
			return String.format(i18n.getLocale(), "%.1f", s * 0.01f); //$NON-NLS-1$
		} else {
			return String.format(i18n.getLocale(), "%.2f", s * 0.01f); //$NON-NLS-1$
		}
	}

	/**
	 * Converts the value to string
	 * @param value to use
	 * @param tournament to use
	 * @param i18n language context
	 * @return formatted score string
	 */
	public static String formatScore(int value, TournamentInfo tournament, I18NIntf i18n) {
		return formatScore(value, tournament.getProperties().getRating(), true, i18n);
	}

	/**
	 * Formats the appropriate score based on name provided
	 * @param player score object
	 * @param name of the comparator
	 * @param info tournament to take the rating from
	 * @param i18n language context
	 * @return string presentation of the appropriate score
	 */
	public static String formatScore(Score player, String name, TournamentInfo info, I18NIntf i18n) {
		// Victories are passed unscaled. Every other comparator value is scaled by the rating.
		if (!name.equals("comparator.Victories")) { //$NON-NLS-1$
			return formatScore(getScoreValue(player, name), info, i18n);
		} else {
			return formatScore(player.getVictories(), info.getProperties().getRating(), false, i18n);
		}
	}
	/**
	 * Formats the appropriate score based on name provided
	 * @param player score object
	 * @param comp of the comparator
	 * @param info tournament to take the rating from
	 * @param i18n language context
	 * @return string presentation of the appropriate score
	 */
	public static String formatScore(Score player, BaseComparator comp, TournamentInfo info, I18NIntf i18n) {
		return formatScore(player, comp.getName(), info, i18n);
	}

	/* return the correct score from the player */
	private static int getScoreValue(Score player, String name) {
		// An unrecognised comparator name gives 0.
		if (name.equals("comparator.Score")) return player.getScore();  //$NON-NLS-1$
		else if (name.equals("comparator.SOS")) return player.getSos();  //$NON-NLS-1$
		else if (name.equals("comparator.SOSOS")) return player.getSosos();  //$NON-NLS-1$
		else if (name.equals("comparator.SOS2")) return player.getSos2();  //$NON-NLS-1$
		else if (name.equals("comparator.SODOS")) return player.getSodos();  //$NON-NLS-1$
		else if (name.equals("comparator.CUSS")) return player.getCuss();  //$NON-NLS-1$
		else if (name.equals("comparator.Victories")) return player.getSos();  //$NON-NLS-1$
		else return 0;
	}

}
