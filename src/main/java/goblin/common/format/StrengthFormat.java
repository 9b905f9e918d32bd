package goblin.common.format;

import goblin.common.objects.Player.Strength;
import goblin.common.objects.Tournament.Rating;

/** 
 * A class to format strength parameters 
 * 
 * */
public class StrengthFormat {

	/**
	 * A formatter that converts the strength to string using either rating or
	 * EGF value
	 * @param strength strength to format
	 * @param rating whether to use the rating value
	 * @return formatted strength
	 */
	public static String formatStrength(Strength strength, boolean rating) {
		// With rating set, prints the integer rating. Otherwise prints the strength's string form.
		if (rating) {
			return String.format("%d",strength.getRating());
		} else {
			return strength.getAsString(false);
		}
	}

	/**
	 * A formatter that converts the strength to string using either rating or
	 * EGF value, using rating object to determine if we are using rating
	 * @param strength strength to format
	 * @param rating rating object, may be null
	 * @return formatted strength
	 */
	public static String formatStrength(Strength strength, Rating rating) {
		// A null rating means the rating is not used.
		return formatStrength(strength, rating != null && rating.isUseRating());
	}

}
