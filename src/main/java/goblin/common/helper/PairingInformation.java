/*
 * Holds the players and games of a tournament and computes the numbers a pairing step weighs.
 * These cover score and strength differences, seeding and odd-man values, how often two players
 * met, draw-up and draw-down counts, handicap and colour balance. The constructor copies both
 * inputs and resolves Id entries to their objects. setup then adds the nobody player and points
 * each game's black and white Ids at the Ids held by the copied players. Most queries scan the
 * whole game list, so their results depend on the games given at construction.
 */
package goblin.common.helper;

import goblin.common.objects.Game.Game;
import goblin.common.objects.Game.Result;
import goblin.common.objects.Id;
import goblin.common.objects.Identifiable;
import goblin.common.objects.Player.Player;
import goblin.common.objects.Player.Strength;
import goblin.common.objects.Tournament.Handicap;
import goblin.common.objects.Tournament.Strategy;
import goblin.common.objects.Tournament.TournamentInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PairingInformation {

	private List<Player> players;
	private List<Game> games;

	@SuppressWarnings("unchecked")
	public PairingInformation(Collection players, Collection games){
		this.players = new ArrayList<Player>(players.size());
		this.games = new ArrayList<Game>(games.size());	
		
		copyList(this.players, players);
		copyList(this.games, games);
		setup();
	}
	
	private void setup(){
		// The nobody player is added when absent, so games against it also resolve in the loop
		// below.
		if ( !players.contains(Player.NOBODY)){
			players.add(Player.NOBODY);
		}
		
		for ( Game game: games){
			// A game whose player isn't in the list keeps its Id unchanged.
			int index = CollectionsHelper.getIndex(players, game.getBlack() );
			if ( index != -1){
				game.setBlack(players.get(index).getId());
			}
			index = CollectionsHelper.getIndex(players, game.getWhite() );
			if ( index != -1){
				game.setWhite(players.get(index).getId());
			}
		}
	}

	public boolean isTopGroupMember(Player p, int round, int minScore){
		return p.getScore(round).getScore() >= minScore;
	}
	
	public boolean equalsCountry(Player one, Player other){
		return one.getCountry().equals(other.getCountry());
	}

	public boolean equalsCity(Player one, Player other){
		return one.getCity().equals(other.getCity());
	}
	
	public int getStrengthDiff(Player one, Player other, boolean isRating){
		// In rating mode the difference is counted in steps of 100, truncated toward zero: 2150
		// against 1990 gives 160/100 = 1.
		return isRating ? (one.getStrength().getRating() - other.getStrength().getRating()) / 100
				        : one.getStrength().getOffset() - other.getStrength().getOffset();
	}

	public int getScoreDiff(Player one, Player other, int actRound){
		return one.getScore(actRound).getScore()-other.getScore(actRound).getScore();
	}

	public int getScoreDiffAdjusted(Player one, Player other, int actRound, double weight){
		// The divisor is 100*weight truncated to an int: weight 0.5 gives 50, so a score
		// difference of 150 yields 2*150/50 = 6. A weight below 0.01 makes the divisor 0 and
		// throws ArithmeticException.
		return 2 * getScoreDiff(one, other, actRound) / (int)(100 * weight);		
	}
	
	public int getDiffForPairing(Player one, Player other, int actRound, int weight, double rating, boolean useRating){
		// weight is a percentage that blends score against strength. For weight 60, an adjusted
		// score diff of 6 and a strength diff of 1, the result is (60*2*6 + 40*4*1)/100 = 8.
		return ( weight * 2 * getScoreDiffAdjusted(one, other, actRound, rating)
			     +
			     ( 100 - weight ) * ( 4 * getStrengthDiff(one, other, useRating) ) )
			     / 100;
	}
	
	public int getSeedingValue( Player one, Player other, int actRound){
		// Sub-ranks that sum to 100 give 0 (30 and 70, say), and the value grows as the sum moves
		// away from 100.
		return Math.abs( 
			one.getScore(actRound).getSubRank()
		        +
		    other.getScore(actRound).getSubRank()
		        -
		        100
		);
	}
	
	public int getOddManValue(Player potentialOddMan, Player potentialReal, int actRound){
		// Centred on 100: equal sub-ranks give 100, and a higher sub-rank for the odd man raises
		// the value.
		return 
			100 + 
		    potentialOddMan.getScore(actRound).getSubRank()
		    	-
		    potentialReal.getScore(actRound).getSubRank();
	}
	
	public int getGamesPlayedBlack(Player player, int actRound){
		return getGamesPlayedColor( player.getId(), actRound, true );
	}
	
	public int getGamesPlayedWhite(Player player, int actRound){
		return getGamesPlayedColor( player.getId(), actRound, false );
	}

	public int getGamesPlayes(Player one, Player other, int actRound){
		int count = 0;	
		// The two Ids swap when one is the nobody player, so otherId is nobody whenever either
		// player is.
		Id<Player> oneId = !one.isNobody() ? one.getId() : other.getId();
		Id<Player> otherId = !one.isNobody() ? other.getId() : one.getId();
		for ( Game game: games){
			if ( game.isPlayersGame( oneId ) && game.isPlayersGame( otherId )){
				// An unwanted game from another round counts only against nobody with a NOFIGHT
				// result; every other shared game counts, including unwanted games of actRound.
				if ( game.isUnwanted() && !game.isRound( actRound ) ){
					if ( otherId.getObject().isNobody() && game.getResult().getResultType().equals(Result.Type.NOFIGHT)){
						count++;
					}
				} else {
					count++;
				}	
			}
		}
		return count;
	}
	
	public int getOddManRepeatValue(Player one, Player other, int round, double rating){
		int factor = 0;
		
		// The sign of the adjusted score difference decides which player is higher; equal scores
		// return 0.
		int diff = getScoreDiffAdjusted(one, other, round, rating);
		if ( one.getLastName().equals("Mustermann") || other.getLastName().equals("Mustermann") ){
			factor = 0;
		}
		
		if ( diff == 0){
			return factor;
		}
				
		Player higher, lower;
		if ( diff > 0){
			higher = one; lower = other;
		} else {
			higher = other; lower = one;
		}
		
		int drUp = getGamesDrawedUp(higher, round);
		int drUpS = getGamesDrawedUp(lower, round);
		int drDown = getGamesDrawedDown(higher, round);
		int drDownS = getGamesDrawedDown(lower, round);
		
		if ( round > 0){
			// Adds 15 per down-draw of the higher player and per up-draw of the lower one, spread
			// over the rounds, plus 35 per surplus. For round 4, drDown 2 and drUp 0 this gives
			// 30/4 = 7 and 70/4 = 17, each term rounded down by integer division.
			factor += ( 1 * 15 * drDown / round + 1 * 15 * drUpS / round);
			if ( drDown - drUp > 0){
				factor += 35 * ( drDown - drUp ) / round;
			}
			if ( drUpS - drDownS > 0){
				factor += 35 * ( drUpS - drDownS ) / round;				
			}
		}
		
		return factor;
	}

	public int getGamesDrawedDown(Player player, int actRound){
		return getGamesDrawedUpOrDown(player.getId(), actRound, false);
	}	

	public int getGamesDrawedUp(Player player, int actRound){
		return getGamesDrawedUpOrDown(player.getId(), actRound, true);
	}

	private int getGamesDrawedUpOrDown(Id<Player> player, int actRound, boolean up) {
		int count = 0;
		for ( Game game: games){
			if ( game.isPlayersGame( player ) && game.isReal()){
				// Only games starting at or before actRound count.
				if ( game.getRoundFrom() <= actRound){
					Id<Player> opponent = game.getOpponent(player);
					// Uses scores from the round before the game, so a round-3 game compares
					// round-2 scores; being drawn up means having the lower score.
					int playerScoreAtGame = player.getObject().getScore(game.getRoundFrom() - 1).getScore();
					int opponentScoreAtGame = opponent.getObject().getScore(game.getRoundFrom() - 1).getScore();
					if ( up && playerScoreAtGame < opponentScoreAtGame){
						count++;
					} else if ( !up && playerScoreAtGame > opponentScoreAtGame){
						count++;
					}
				}
			}
		}
		return count;
	}	
	
	public double getHandicap(Player one, Player other, int actRound, TournamentInfo ti){
		Handicap handicap = ti.getProperties().getHandicap();
		Strategy strategy = null;
		
		// EvenOnly returns 0 at once. AllSame uses one strategy and returns 0 if either player's
		// strength compares below atMaxFor. Any other value picks a strategy by top and bottom bar
		// group membership, with the top checks first.
		switch (handicap.getGlobalStrategy()) {
			case EvenOnly: return 0;
			case AllSame:
				strategy = handicap.getStrategy(Handicap.STRATEGY_ALL_SAME);
				if (strategy.isUseAtMaxFor()){
					Comparator<Strength> comparator = Strength.getComparator(ti.getProperties().getRating().isUseRating());
					boolean oneNotFor = (comparator.compare(one.getStrength(), strategy.getAtMaxFor())<0);
					boolean otherNotFor = (comparator.compare(other.getStrength(), strategy.getAtMaxFor())<0);
					if (oneNotFor || otherNotFor){
						return 0;
					}
				}
				break;
			default:
				if ( ti.isTopBarGroupMember(one, false) && ti.isTopBarGroupMember(other, false) ){
					strategy = handicap.getStrategy(Handicap.STRATEGY_TOP_TOP);
				} else if ( ti.isTopBarGroupMember(one, false) || ti.isTopBarGroupMember(other, false) ){
					strategy = handicap.getStrategy(Handicap.STRATEGY_TOP_OTHER);
				} else if ( ti.isBottomBarGroupMember(one) && ti.isBottomBarGroupMember(other) ){
					strategy = handicap.getStrategy(Handicap.STRATEGY_BOTTOM_BOTTOM);
				} else if ( ti.isBottomBarGroupMember(one) || ti.isBottomBarGroupMember(other) ){
					strategy = handicap.getStrategy(Handicap.STRATEGY_BOTTOM_OTHER);
				} else {
					strategy = handicap.getStrategy(Handicap.STRATEGY_OTHER_OTHER);
				}					
		}
		
		double output = 0.0;

		
		switch (strategy.getType()) {
			case AllEven: return 0;
			case RelToStrength:
				int diff = 0;
				if (ti.getProperties().getRating().isUseRating()){
					// A positive diff means other is stronger; rating differences are counted in
					// truncated steps of 100.
					diff = (other.getStrength().getRating() - one.getStrength().getRating()) / 100;
				} else {
					diff = other.getStrength().getOffset() - one.getStrength().getOffset();
				}
				output = diff;
				break;
			default:
				// Uses scores before actRound. The difference is cut to a multiple of ref, then
				// divided by 2*ref: weight 1 and a difference of 130 give ref 50, 100, and 1.0.
				int scrDiff = ( other.getScore(actRound-1).getScore() - one.getScore(actRound-1).getScore() );
				int ref = (int) (50 * ti.getProperties().getRating().getWeight());
				scrDiff = scrDiff - scrDiff % ref;
				output = (double) scrDiff / (2 * ref);
				break;
		}
		
		// Rounds to the nearest half: 1.3 becomes 1.5.
		output = Math.round(output * 2) / 2.0;
		if (output > 0) {
			// A positive handicap loses the reduction, stays at least 0 and is capped at max: 3.5
			// with reduction 1 and max 2 gives 2.
			output = Math.min(Math.max(output - strategy.getReduction(), 0.0), strategy.getMax());
			switch(handicap.getRoundHandicap()){
				case CEILING: output = Math.ceil(output); break;
				case FLOOR: output = Math.floor(output); break;
				default: break;
			}
		} else {
			// Zero and negative values mirror this: the reduction moves them toward 0 with -max as
			// the limit. CEILING and FLOOR are swapped so both branches round by magnitude.
			output = Math.max(Math.min(output + strategy.getReduction(), 0.0), -strategy.getMax());
			switch(handicap.getRoundHandicap()){
				case CEILING: output = Math.floor(output); break;
				case FLOOR: output = Math.ceil(output); break;
				default: break;
			}
		}
		return output;
	}

	public double getColorCost(Player black, Player white){
		// Takes the cheaper of the two colour assignments, so the result doesn't depend on
		// argument order.
		return Math.min(getColorBalance(black.getId(), true) + getColorBalance(white.getId(), false),
				getColorBalance(black.getId(), false) + getColorBalance(white.getId(), true));
	}

	public double getColor(Player black, Player white){
		double one = getColorBalance(black.getId(), true) + getColorBalance(white.getId(), false);
		double other = getColorBalance(black.getId(), false) + getColorBalance(white.getId(), true);
		// Positive when the given colours cost less than the swapped ones.
		return other - one;
	}
	
	private double getColorBalance(Id<Player> player, boolean asBlack){
		// The proposed game counts too, so the divisor is at least 1. Three past black games plus
		// a proposed black give |4-0|/4 = 1, and 1 to the power 1.5 is 1; a 2 to 2 split gives 0.
		double forBlack = 0;
		double forWhite = 0;
		if (asBlack){
			forBlack++;
		} else {
			forWhite++;
		}
		
		for (Game game: games){
			if ( game.isReal() && game.isPlayersGame( player) ){
				// A real game where the player isn't black counts as white.
				if ( game.getBlack().equals(player) ){
					forBlack++;
				} else { 
					forWhite++;
				}
			}
		}
		
	    return Math.pow( Math.abs( ( forBlack - forWhite ) / ( forBlack + forWhite ) ), 1.5 );
	}		

	private int getGamesPlayedColor(Id<Player> player, int actRound, boolean black){
		int count = 0;
		for ( Game game: games){
			if ( game.isPlayersGame( player ) && game.isReal() ){
				// Only real games starting at or before actRound are counted.
				if ( game.getRoundFrom() <= actRound){
					if ( black ){
						if ( game.getBlack().equals( player )){
							count++;
						} 
					} else { 
						if ( game.getWhite().equals( player )){
							count++;
						} 
					}
				}
			}
		}
		return count;
	}	
	
	private void copyList(List to, Collection from){
		if (from.size() == 0){
			return;
		}
		// entries are either objects themselves or ids that are resolved to their objects
		for (Object itemy: from){
			if (itemy instanceof Identifiable){
				to.add(itemy);
			} else {
				to.add(((Id)itemy).getObject());
			}
		}
	}

	public List<Game> getGames() {		
		// Read-only views, but the games inside are the objects that setup rewrote.
		return Collections.unmodifiableList(games);
	}		

	public List<Player> getPlayers() {		
		return Collections.unmodifiableList(players);
	}
}
