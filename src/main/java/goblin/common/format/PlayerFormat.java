package goblin.common.format;

import goblin.common.objects.Player.Player;
import goblin.common.objects.Tournament.Rating;

/**
 * A class to format player data
 */
public class PlayerFormat {

	/**
	 * Fixed EGF name columns are padded or truncated to 24 characters, or to 23 for Asian names.
	 */
	private static final String EGF_NORMAL = "%-24.24s";
	private static final String EGF_ASIAN = "%-23.23s";

	/**
	 * Formats a player in EGF standard style
	 * @param player to format
	 * @param rating use rating instead of string value
	 * @param nick show the name only, without strength
	 * @param fixedSize EGF stype, i.e. with fixed size columns
	 * @return formatted string
	 */
	public static String formatPlayer(Player player, boolean rating, boolean nick, boolean fixedSize) {
		// Null or nobody always gives "NN", unpadded even in fixed-size mode.
		if (isNullOrNobody(player)) {
			return "NN";
		} else {
			// fixedSize takes precedence over nick. The fixed form never includes strength.
			if (fixedSize) {
				String form = player.isAsianName() ? EGF_ASIAN : EGF_NORMAL;
				return String.format(form, getName(player)); 
			} else if (nick) {
				return getName(player);
			} else {
				return String.format("%s (%s)", getName(player), StrengthFormat.formatStrength(player.getStrength(), rating));
			}
		}
	}

	/**
	 * Formats a player in EGF standard style
	 * @param player to format
	 * @param rating rating that decides whether to use int value
	 * @param nick show the name only, without strength
	 * @param fixedSize EGF stype, i.e. with fixed size columns
	 * @return formatted string
	 */
	public static String formatPlayer(Player player, Rating rating, boolean nick, boolean fixedSize) {
		return formatPlayer(player, rating!=null ? rating.isUseRating() : false, nick, fixedSize);
	}

	/* return the name of the player in the standard format */
	private static String getName(Player player) {
		// Asian names print as "Last First", all others as "Last, First".
		if (player.isAsianName()) {
			return String.format("%s %s", player.getLastName(), player.getFirstName());
		} else {
			return String.format("%s, %s", player.getLastName(), player.getFirstName());
		}
	}

	/**
	 * @param player to use
	 * @param fixedWidth the the data will be formatted with fixed with (2 symbols) 
	 * @return the formatted country string
	 */
	public static String formatCountry(Player player, boolean fixedWidth) {
		if (!isNullOrNobody(player) && player.getCountry() != null) {
			// Fixed width pads or cuts the value to 2 characters. A missing country still returns
			// 2 blanks, so columns stay aligned.
			return fixedWidth ? String.format("%-2.2s",player.getCountry()) : player.getCountry();
		} else {
			return fixedWidth ? "  " : "";
		}
	}

	/**
	 * @param player to use
	 * @param fixedWidth the the data will be formatted with fixed with (3 symbols) 
	 * @return the formatted city string
	 */
	public static String formatCity(Player player, boolean fixedWidth) {
		if (!isNullOrNobody(player) && player.getCity() != null) {
			// As with the country, but 3 characters wide.
			return fixedWidth ? String.format("%-3.3s",player.getCity()) : player.getCity();
		} else {
			return fixedWidth ? "   " : "";
		}
	}

	private static boolean isNullOrNobody(Player player) {
		return player == null || player.isNobody();
	}

}
