/*
 * Writes a whole tournament as one McMahon binary object, built on the Export helpers.
 * writeTournament first sorts the caller's player list in place by score order at the selected
 * round and derives sorted country and club lists from it. It then writes the header, each player
 * through PlayerExport, a long run of settings, the country and club name tables and a fixed
 * trailer. The sort and both lists must exist before any player is written, because PlayerExport
 * records positions in exactly these lists. getRoundToSelect picks the current round and is used
 * for sorting, the header and the accounted flag.
 */
package goblin.client.export.macmahon;

import goblin.client.i18n.GuiMessages;
import goblin.common.objects.Game.Game;
import goblin.common.objects.Id;
import goblin.common.objects.Player.Player;
import goblin.common.objects.Player.Strength;
import goblin.common.objects.Tournament.Handicap;
import goblin.common.objects.Tournament.Ranking.BaseComparator;
import goblin.common.objects.Tournament.Rating;
import goblin.common.objects.Tournament.Strategy;
import goblin.common.objects.Tournament.TournamentInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is an exporter for tournament wrote in McMahon files.
 */
public class TournamentExport extends Export {
	private static final String CLASS_NAME = "Tournament";
	private static final String FILE_VERSION = "22";

	public void writeTournament(OutputStream out, TournamentInfo tournamentInfo, List<Id<Player>> playerList, List<Id<Game>> games) throws IOException {
		// Collections.sort reorders the caller's own list; every player index written later
		// depends on this order.
		Collections.sort(playerList, new OrderComp(getRoundToSelect(tournamentInfo)));
		List<String> countries = getCountries(playerList);
		List<String> clubs = getClubs(playerList);

		// Example: equal start and end dates give one formatted date, otherwise "start - end"; a
		// non-empty location appends " in " plus the location. Dates use the default locale's date
		// style.
		String loc = null;
		if(tournamentInfo.getStartDate().equals(tournamentInfo.getEndDate())) {
			loc = DateFormat.getDateInstance().format(tournamentInfo.getStartDate());
		}
		else {
			loc = String.format("%s - %s", DateFormat.getDateInstance().format(tournamentInfo.getStartDate()), DateFormat.getDateInstance().format(tournamentInfo.getEndDate()));
		}
		if(tournamentInfo.getLocation() != null && !tournamentInfo.getLocation().equals("")) {
			loc += " in " + tournamentInfo.getLocation();
		}

		writeOpener(out);
		writeString(out, CLASS_NAME);
		writeString(out, FILE_VERSION);
		// The name is cut to 49 characters; the date and location text below is cut to 255.
		writeString(out, tournamentInfo.getName(), 49);
		writeString(out, loc);

		writeString(out, GuiMessages.getString("MainFrame.Title"));
		writeString(out, GuiMessages.getString("MainFrame.Title"));

		//scoring, mark, 0=point based
		writeString(out, "");
		writeInt32(out, 0);

		//board size
		writeInt16(out, 0);

		//rounds
		writeInt16(out, tournamentInfo.getRounds());
		//current round
		writeInt16(out, getRoundToSelect(tournamentInfo));

		//max tournament
		writeInt16(out, 13);

		//players
		writeInt16(out, playerList.size());
		// The same sorted list and the same country and club lists are handed over, so indices
		// inside player records match the tables written further down.
		PlayerExport playerExport = new PlayerExport(tournamentInfo, playerList, countries, clubs);
		for(Id<Player> id : playerList) {
			playerExport.writePlayer(out, id.getObject(), getPlayerGames(id, games));
		}

		writeInt16(out, 0);

		// misc fields
		writeInt16(out, 0x81);
		writeInt16(out, 1);
		// 32 and 64 are the same values composePlayerFlags uses per player for preliminary
		// (0x0020) and non-preliminary (0x0040).
		writeInt16(out, tournamentInfo.isPreliminaryDefault() ? 32 : 64);
		writeInt16(out, 0xFFFF);
		writeInt16(out, 0xFFFF);
		writeInt16(out, 1);
		writeInt16(out, 0xFFFF);

		// Eight criterion slots are always written; getPlacementCriteria fills unused ones with 0.
		for(int i = 0; i < 8; i++) {
			writeInt16(out, getPlacementCriteria(tournamentInfo, i));
		}

		writeInt16(out, 1);
		writeInt16(out, 2);
		writeInt16(out, 0);

		//ranking system: first and last used strength in tournament, and whether a rank is rounded do binary power
		Rating rating = tournamentInfo.getProperties().getRating();
		// Without bars, both group limits are written as Strength.MIN_VALUE.
		if(rating.isUseBars()) {
			writeStrength(out, rating.getBottomGroup());
			writeStrength(out, rating.getTopGroup());
		}
		else {
			writeStrength(out, Strength.MIN_VALUE);
			writeStrength(out, Strength.MIN_VALUE);
		}
		writeInt16(out, tournamentInfo.getState(getRoundToSelect(tournamentInfo)).isAccounted() ? 1 : 0);

		writeHandicapStrategies(out, tournamentInfo);

		writeInt16(out, 1);
		writeInt16(out, 1);

		writeInt16(out, rating.isSleepingIsJigo() ? 0 : 1);
		writePairingOptions(out, tournamentInfo);

		// No tags or lengths separate these words, so changing their count shifts every later
		// field.
		writeInt16Array(out, new int[]{ 0xFFFF, 2, 0, 1, 1, 0, 0, 0, 6, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0 });

		// Each name table ends with "_end"; countries are cut to 14 characters and clubs to 19. A
		// value v written by PlayerExport refers to the v-th entry here, counting the leading "?"
		// as 1.
		for(String c : countries) {
			writeString(out, c, 14);
		}
		writeString(out, "_end");
		for(String c : clubs) {
			writeString(out, c, 19);
		}
		writeString(out, "_end");

		writeInt16(out, 0);
		writeCloser(out);

		// Fixed trailer after the tournament's closer, written the same for every tournament.
		writeInt16Array(out, new int[]{ 12, 0, 0, 0, 0, 0, 0, 0, 0 });
		writeString(out, "System");
		writeInt16Array(out, new int[]{ 0xFF60, 0, 0, 0, 400, 0, 0, 0x201, 0x1201 });

		writeString(out, "Courier");
	}

	/**
	 * Creates a sorted list of countries from the players list.
	 * This list is sorted in case-insensitive mode to imply, that this
	 * list is searched with binary search in case-insensitive mode.
	 * The first element is the question mark.
	 *
	 * @param playerList the list of players with country data.
	 * @return a sorted list of all countries that appeared in the playerList.
	 */
	private List<String> getCountries(List<Id<Player>> playerList) {
		// Keying by the lower-cased name merges spellings that differ only in case, keeping the
		// last such player's spelling. Each player needs a non-null country.
		Map<String, String> map = new HashMap<String, String>();
		for(Id<Player> p : playerList) {
			map.put(p.getObject().getCountry().toLowerCase(), p.getObject().getCountry());
		}
		List<String> list = new ArrayList<String>(map.values());
		Collections.sort(list, String.CASE_INSENSITIVE_ORDER);
		// "?" is inserted after sorting, so it always sits at index 0 of the returned list.
		list.add(0, "?");
		return list;
	}

	/**
	 * Creates a sorted list of clubs/cities from the players list.
	 * This list is sorted in case-insensitive mode to imply, that this
	 * list is searched with binary search in case-insensitive mode.
	 * The first element is the question mark.
	 *
	 * @param playerList the list of players with city data.
	 * @return a sorted list of all clubs/cities that appeared in the playerList.
	 */
	private List<String> getClubs(List<Id<Player>> playerList) {
		// Same scheme as getCountries, applied to each player's city.
		Map<String, String> map = new HashMap<String, String>();
		for(Id<Player> p : playerList) {
			map.put(p.getObject().getCity().toLowerCase(), p.getObject().getCity());
		}
		List<String> list = new ArrayList<String>(map.values());
		Collections.sort(list, String.CASE_INSENSITIVE_ORDER);
		list.add(0, "?");
		return list;
	}

	private void writePairingOptions(OutputStream out, TournamentInfo info) throws IOException {
		writeInt32Array(out, new int[]{ 0x0FFFFFFF, 10000, 0, 0x40000000, 100, 10 });
		writeInt16(out, 1);
		// One zero word per tournament round, so the length of this block varies with getRounds().
		for(int i = 0; i < info.getRounds(); i++) {
			writeInt16(out, 0);
		}

		writeInt16(out, 0xFFFD);
		writeInt32Array(out, new int[]{ 50, 20, 80, 80 });
		writeInt16(out, 3);
		writeInt16(out, 0);
		writeInt16(out, 0);
		writeInt16(out, 1);
		writeInt16(out, 0);
		writeInt16(out, 0);
		writeInt32(out, 70);
	}

	private void writeHandicapStrategies(OutputStream out, TournamentInfo info) throws IOException {
		Handicap handicapStrategy = info.getProperties().getHandicap();
		// The five pairing kinds' strategies are written in order, then the all-same strategy.
		writeInt16(out, getHandicapStrategyEncoded(handicapStrategy.getStrategy(Handicap.STRATEGY_TOP_TOP)));
		writeInt16(out, getHandicapStrategyEncoded(handicapStrategy.getStrategy(Handicap.STRATEGY_TOP_OTHER)));
		writeInt16(out, getHandicapStrategyEncoded(handicapStrategy.getStrategy(Handicap.STRATEGY_BOTTOM_BOTTOM)));
		writeInt16(out, getHandicapStrategyEncoded(handicapStrategy.getStrategy(Handicap.STRATEGY_BOTTOM_OTHER)));
		writeInt16(out, getHandicapStrategyEncoded(handicapStrategy.getStrategy(Handicap.STRATEGY_OTHER_OTHER)));

		// The all-same strategy supplies the base code, at-max strength and maximum handicap
		// written below.
		Strategy global = handicapStrategy.getStrategy(Handicap.STRATEGY_ALL_SAME);
		int g = getHandicapStrategyEncoded(global);
		// Extra bits mark the global mode. Example: AllSame with a RelToScore strategy and zero
		// reduction gives 0x2 | 0x8 = 0xA.
		switch(handicapStrategy.getGlobalStrategy()) {
		case EvenOnly:
			g |= 0x1;
			break;
		case AllSame:
			if(global.getType() != Strategy.Type.AllEven) {
				g |= 0x8;
			}
			// AllEven already carries bit 0x1
			break;
		case Different:
			g |= 0x10;
			break;
		default:
			break;
		}
		writeInt16(out, g);

		switch(handicapStrategy.getRoundHandicap()) {
		case FLOOR: writeInt16(out, 5); break;
		case CEILING: writeInt16(out, 3); break;
		default: writeInt16(out, 4); break;
		}
		if(global.isUseAtMaxFor()) {
			// Cloned so that next(false) does not change the strategy's stored strength; the
			// advanced value is written with a floor of -7, the same word written when no at-max
			// strength is set.
			Strength maximum = global.getAtMaxFor().clone();
			maximum.next(false);
			writeStrength(out, maximum, -7);
		}
		else {
			writeInt16(out, -7);
		}
		writeInt16(out, handicapStrategy.isSosRespectsHandicap() ? 1 : 0);
		writeInt16(out, 1);
		// Maximum handicap doubled and truncated: 4.5 becomes 9.
		writeInt16(out, (int)(2 * global.getMax()));
	}

	private int getHandicapStrategyEncoded(Strategy strategy) {
		// The strategy type sets a low bit (0x1, 0x2 or 0x4, or none for other types); the doubled
		// reduction, clamped to 0..10, goes from bit 5 up. Example: RelToStrength with reduction
		// 1.5 gives 4 | (3 << 5) = 100; a reduction of 7 clamps to 10, giving 320 plus the type
		// bit.
		int value = 0;
		switch(strategy.getType()) {
		case AllEven: value = 0x1; break;
		case RelToScore: value = 0x2; break;
		case RelToStrength: value = 0x4; break;
		default: break;
		}

		value |= Math.min(Math.max((int)(2 * strategy.getReduction()), 0), 10) << 5;
		return value;
	}

	/**
	 * Maps the crit-th ranking comparator to a code by its name; an index past the list or an
	 * unknown name gives 0.
	 */
	private int getPlacementCriteria(TournamentInfo info, int crit) {
		List<BaseComparator> comparators = info.getProperties().getRating().getComparators();
		if(crit < comparators.size()) {
			String curComp = comparators.get(crit).getName();
			if(curComp.equals("comparator.Score")) {
				return 1;
			}
			if(curComp.equals("comparator.SOS")) {
				return 2;
			}
			if(curComp.equals("comparator.SOSOS")) {
				return 3;
			}
			if(curComp.equals("comparator.SODOS")) {
				return 4;
			}
			if(curComp.equals("comparator.CUSS")) {
				return 5;
			}
			if(curComp.equals("comparator.SOS2")) {
				return 6;
			}
			else if(curComp.equals("comparator.Victories")) {
				return 7;
			}
		}
		return 0;
	}

	/**
	 * Scans every game on each call, so the export goes through all games once per player.
	 */
	private List<Game> getPlayerGames(Id<Player> player, List<Id<Game>> games) {
		List<Game> playerGames = new ArrayList<Game>();
		for(Id<Game> g : games) {
			if(g.getObject().isPlayersGame(player)) {
				playerGames.add(g.getObject());
			}
		}
		return playerGames;
	}

	private int getRoundToSelect(TournamentInfo info) {
		// Searches from the last round down for the latest paired round. Example: with 5 rounds,
		// round 3 paired and accounted and rounds 4 and 5 unpaired, the result is 4; if round 5 is
		// paired and accounted, min(6, 5) keeps it at 5; with no paired round the result is 1.
		for(int round = info.getRounds(); round > 0; round--) {
			if(info.getState(round).isPaired()) {
				if(info.getState(round).isAccounted()) {
					return Math.min(round + 1, info.getRounds());
				}
				else {
					return round;
				}
			}
		}
		return 1;
	}

	/**
	 * Orders players by ascending score order at one fixed round, read from each player's score
	 * for that round.
	 */
	private static class OrderComp implements Comparator<Id<Player>>, Serializable {

		private int round;

		public OrderComp(int round) {
			this.round = round;
		}

		@Override
		public int compare(Id<Player> o1, Id<Player> o2) {
			return o1.getObject().getScore(round).getOrder() - o2.getObject().getScore(round).getOrder();
		}
	}
}
