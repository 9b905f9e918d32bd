/*
 * Scores how costly it is to pair two players in a given round, as an array of weighted cost
 * components indexed like Weightings.NAMES. computeWeight sums that array into one number. Scores,
 * seeding and odd-man values are taken from the previous round, while games already played are
 * counted up to the current round. Players in the top group get the top seed and odd-man factors.
 * All other pairs get the "other" factors plus country, club, strength-gap and colour-balance
 * costs.
 */
package goblin.server.handler.helper;

import goblin.common.helper.PairingInformation;
import goblin.common.objects.Player.Player;
import goblin.common.objects.Tournament.Rating;
import goblin.common.objects.Tournament.TournamentInfo;
import goblin.common.objects.Tournament.Weightings;

import java.util.Arrays;

public class WeightingsCalculator {
	private PairingInformation pairingInformation;
	private TournamentInfo tournamentInfo;
	private int round;
	
	public WeightingsCalculator(TournamentInfo tournamentInfo, PairingInformation pairingInformation, int round) {
		this.tournamentInfo = tournamentInfo;
		this.pairingInformation = pairingInformation;
		this.round = round;
	}
	
	/**
	 * Adds up the component costs. For example, [2000, 90, 0, ...] gives 2090.
	 */
	public long computeWeight(Player player1, Player player2) {
		long v = 0;
		
		for (long x : computeWeightArray(player1, player2))
			v += x;
		
		return v;
	}
	
	public long[] computeWeightArray(Player player1, Player player2) {
		Weightings weightings = tournamentInfo.getProperties().getWeightings();
		Rating rating = tournamentInfo.getProperties().getRating();

		// Indices up to 8 are written below, so NAMES must hold at least nine entries.
		long[] result = new long[Weightings.NAMES.length];
		Arrays.fill(result, 0);

		//Get Information about the scoring difference
		long diff = pairingInformation.getDiffForPairing(player1, player2, round - 1, weightings.getPercentageScore(), rating.getWeight(), rating.isUseRating());
		
		//already played?
		result[0] = pairingInformation.getGamesPlayes(player1, player2, round);
		
		// The repeat cost is the number of games played times repeatFactor, so 2 games times 1000
		// gives 2000. The next component raises the absolute score gap to notSameGroupPower and
		// scales it by notSameGroupFactor, capped at repeatFactor. With a gap of 3, power 2 and
		// factor 10 it gives 90, so a score gap never costs more than one repeat.
		result[0] *= weightings.getRepeatFactor();
		
		//not same top/bottom
		result[1] = (long) Math.min(Math.pow(Math.abs((double) diff), weightings.getNotSameGroupPower()) * weightings.getNotSameGroupFactor(), weightings.getRepeatFactor());
		
		//top pairings
		if (pairingInformation.isTopGroupMember(player1, round - 1, tournamentInfo.getState(round).getTopGroupBorder()) || pairingInformation.isTopGroupMember(player2, round - 1, tournamentInfo.getState(round).getTopGroupBorder())) {
			// A pair counts as top if either player was in the top group after the previous round.
			// Equal scores get only a seeding cost, and unequal scores get only odd-man costs.
			if (diff == 0) {
				//same score
				result[4] = pairingInformation.getSeedingValue(player1, player2, round - 1);
			} else {
				// A positive diff puts player1 in the higher group, so player1 is passed first to
				// getOddManValue. The negative case swaps the order.
				if (diff > 0) {
					//player1 is in higher group
					result[2] = pairingInformation.getOddManValue(player1, player2, round - 1);
					
					result[3] = pairingInformation.getOddManRepeatValue(player1, player2, round - 1, rating.getWeight());
				} else {
					//player1 is in lower group
					result[2] = pairingInformation.getOddManValue(player2, player1, round - 1);
					
					result[3] = pairingInformation.getOddManRepeatValue(player1, player2, round - 1, rating.getWeight());
				}
			}
			
			// Components that were never set are still 0, so multiplying all three by their
			// factors is harmless.
			result[4] *= weightings.getSeedTop();
			result[2] *= weightings.getOddManTop();
			result[3] *= weightings.getOddManRepeat();
		} else {
			// The same choice between seeding and odd-man costs, weighted with the "other"
			// factors, followed by extra costs that apply only outside the top group.
			if (diff == 0) {
				//same score
				result[4] = pairingInformation.getSeedingValue(player1, player2, round - 1);
			} else {
				if (diff > 0) {
					//player1 is in higher group
					result[2] = pairingInformation.getOddManValue(player1, player2, round - 1);
					
					result[3] = pairingInformation.getOddManRepeatValue(player1, player2, round - 1, rating.getWeight());
				} else {
					//player1 is in lower group
					result[2] = pairingInformation.getOddManValue(player2, player1, round - 1);
					
					result[3] = pairingInformation.getOddManRepeatValue(player1, player2, round - 1, rating.getWeight());
				}
			}
			
			result[4] *= weightings.getSeedOther();
			result[2] *= weightings.getOddManOther();
			// Equal country and equal city each add a flat weight, the city test using the
			// same-club weight. A strength gap of at least toBigStrengthFor adds
			// toBigStrengthDiff. The colour cost is counted only when the pair's handicap is 0.0.
			result[3] *= weightings.getOddManRepeat();
				
			//same country ?
			result[6] = pairingInformation.equalsCountry(player1, player2) ? weightings.getSameCountry() : 0;
			
			//same club ?
			result[7] = pairingInformation.equalsCity(player1, player2) ? weightings.getSameClub() : 0;
			
			//too big strength diff
			result[8] = Math.abs(pairingInformation.getStrengthDiff(player1, player2, rating.isUseRating())) >= weightings.getToBigStrengthFor() ? weightings.getToBigStrengthDiff() : 0;
			
			//balance black/white
			if (pairingInformation.getHandicap(player1, player2, round, tournamentInfo) == 0.0)
				result[5] = (long) (pairingInformation.getColorCost(player1, player2) * weightings.getBlackWhiteBalance());
		}
		
		return result;
	}
}
