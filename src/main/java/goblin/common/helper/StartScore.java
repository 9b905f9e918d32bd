/*
 * Works out a player's starting score from strength under the Rating settings. compute(Strength)
 * maps a strength to points scaled by the weight. The scale is anchored either to a configured
 * 1-dan start score or to the bottom strength. compute(Player) applies bar groups: bottom-group
 * players get the bottom group's score, and others are capped at the top group's score.
 */
package goblin.common.helper;

import goblin.common.objects.Player.Player;
import goblin.common.objects.Player.Strength;
import goblin.common.objects.Tournament.Rating;

public class StartScore {
	
		public static int compute(Player p, Rating rating){
			return compute(p, rating, p.isSuperBarGroupMember());
		}

		public static int compute(Strength s, Rating rating){
			Strength bottom = rating.isUseRating() && rating.isUseBars() ? rating.getBottomGroup()
					: Strength.STRENGTH_30K;
			int value = getStrengthValue(s, rating.isUseRating());
			int offset;
			// A negative 1D start score picks the bottom-strength anchor, which makes that
			// strength score 0.
			if (rating.getStartScore1D() >= 0){
				offset = rating.getStartScore1D() - getStrengthValue(Strength.STRENGTH_1D, rating.isUseRating());
			} else {
				offset = -getStrengthValue(bottom, rating.isUseRating());
			}
			// The value is cut to a multiple of 100*weight before the offset is added and the
			// weight applied: with weight 0.4, value 300 and offset 0, 300%40 = 20 and 280*0.4
			// gives 112.
			return (int)((value - value % (int)(100 * rating.getWeight()) + offset) * rating.getWeight());
		}
	
		public static int compute(Player p, Rating rating, boolean super30k){
			int startScore = 0;
			// Without bars the start score stays 0.
			if (rating.isUseBars()){
				boolean bottom = rating.isBottomBarGroupMember(p);
				if (bottom && !rating.isDisableBars()){
					startScore = compute(rating.getBottomGroup(), rating);
				} else {
				   startScore = compute(p.getStrength(), rating) + p.getScorePlus();
						if (!rating.isBottomBarGroupMember(p)){
							int min = compute(rating.getTopGroup(), rating);
							if (!rating.isDisableBars()){
								// Players outside the bottom group are capped at the top group's
								// score; super30k members then get exactly one step of 100*weight
								// above it. Neither applies when bars are disabled.
								startScore = Math.min(startScore, min);
								if (super30k){								
									startScore = min + (int)(100 * rating.getWeight());
								}
							}
						}
				}
			}
			return startScore;
		}

		public static int getStrengthValue(Strength strength, boolean useRating){
			if (useRating){
				int ret = strength.getRating();
				// Ratings are floored to a multiple of 100 (2149 becomes 2100), and offsets are
				// scaled by 100.
				return ret - ret % 100;
			} else {
				return 100 * strength.getOffset();
			}		
		}
		
}
