/*
 * Checks how a Rating ranks players through its comparators, and that cloning TournamentProperties
 * gives separate settings objects. The player helper builds a PlayerImpl with one game in round 1
 * and writes seven values into its round-1 score. The first two tests rank such players, and the
 * last clones a properties object and then changes the copy.
 */
package goblin.common.objects.Tournament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import goblin.common.objects.Game.Impl.GameImpl;
import goblin.common.objects.Player.Player;
import goblin.common.objects.Player.Impl.PlayerImpl;
import goblin.common.objects.Player.Impl.ScoreImpl;
import goblin.common.objects.Tournament.Ranking.BaseComparator;
import goblin.common.objects.Tournament.Ranking.SOSComparator;
import goblin.common.objects.Tournament.Ranking.SOSOSComparator;
import goblin.common.objects.Tournament.Ranking.ScoreComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;

public class RatingAndPropertiesTest {

	/** A player who played in round 1 and has the given values at round 1. */
	private static PlayerImpl player(String name, int... values) {
		// The values array needs at least seven entries; fewer throw
		// ArrayIndexOutOfBoundsException. The round-1 game is added before getScore(1) is called.
		PlayerImpl player = new PlayerImpl();
		player.setLastName(name);
		GameImpl game = new GameImpl();
		game.setSingleRound(1);
		player.getGames().add(game);
		ScoreImpl score = player.getScore(1);
		score.setScore(values[0]);
		score.setSos(values[1]);
		score.setSosos(values[2]);
		score.setSodos(values[3]);
		score.setSos2(values[4]);
		score.setCuss(values[5]);
		score.setVictories(values[6]);
		return player;
	}

	@Test
	public void theFirstCriterionDecidesAndATieFallsToTheNext() {
		Rating rating = new Rating();
		rating.addComparator(new ScoreComparator());
		rating.addComparator(new SOSComparator());
		rating.addComparator(new SOSOSComparator());
		// Traced: C leads on score 400. A, B, D and E tie at 300, so SOS puts A (500) behind the
		// 600s, and SOSOS then ranks B (20) before D and E (10). D and E tie on all three values,
		// so compare gives 0 and the stable Collections.sort keeps their input order.
		PlayerImpl a = player("A", 300, 500, 90, 0, 0, 0, 0);
		PlayerImpl b = player("B", 300, 600, 20, 0, 0, 0, 0);
		PlayerImpl c = player("C", 400, 100, 0, 0, 0, 0, 0);
		PlayerImpl d = player("D", 300, 600, 10, 0, 0, 0, 0);
		PlayerImpl e = player("E", 300, 600, 10, 0, 0, 0, 0);
		List<Player> players = new ArrayList<Player>(Arrays.asList(a, b, c, d, e));
		Comparator<Player> comparator = rating.getRankComparator(1);
		Collections.sort(players, comparator);
		assertEquals(Arrays.asList(c, b, d, e, a), players);
		assertEquals(0, comparator.compare(d, e));
	}

	@Test
	public void eachComparatorReadsItsOwnValue() {
		BaseComparator[] available = new Rating().getAvailableComparators();
		// Order of the values in player(): Score, SOS, SOSOS, SODOS, SOS2, CUSS, Victories.
		String[] names = { "comparator.Score", "comparator.SOS", "comparator.SOSOS", "comparator.SODOS",
				"comparator.SOS2", "comparator.CUSS", "comparator.Victories" };
		for (int kind = 0; kind < names.length; kind++) {
			// better gets 2000 only in the tested position and 0 everywhere else, while worse has
			// 1000 everywhere. Every other comparator would therefore rank worse first, so the
			// test passes only if each comparator reads its own value.
			int[] high = new int[7], low = new int[7];
			Arrays.fill(low, 1000);
			high[kind] = 2000;
			Player better = player("better", high), worse = player("worse", low);
			BaseComparator comparator = null;
			// The match is cloned before setRound is called on it. If no name matched, comparator
			// stays null and setRound throws NullPointerException.
			for (BaseComparator c : available)
				if (c.getName().equals(names[kind]))
					comparator = c.clone();
			comparator.setRound(1);
			// A negative result means the first player ranks ahead.
			assertTrue(names[kind], comparator.compare(better, worse) < 0);
			assertTrue(names[kind], comparator.compare(worse, better) > 0);
			assertEquals(names[kind], comparator.toString());
			assertEquals(comparator, comparator.clone());
		}
	}

	@Test
	public void aClonedPropertiesObjectSharesNoSettingsWithItsOriginal() {
		TournamentProperties original = new TournamentProperties();
		original.getId().setId(7);
		original.getRating().addComparator(new ScoreComparator());
		TournamentProperties copy = original.clone();

		assertNotSame(original.getRating(), copy.getRating());
		assertNotSame(original.getHandicap(), copy.getHandicap());
		assertNotSame(original.getMisc(), copy.getMisc());
		assertNotSame(original.getMisc().getPrinting(), copy.getMisc().getPrinting());
		assertNotSame(original.getWeightings(), copy.getWeightings());
		assertEquals(original.getRating().getComparators(), copy.getRating().getComparators());
		assertEquals(original.getId(), copy.getId());
		// The clone's Id must point back at the copy, not at the original.
		assertTrue(copy.getId().getObject() == copy);

		// Changing the copy's id, repeat factor and comparators must leave the original untouched:
		// id 7, its own Id object, the repeat factor 100000000 and one comparator.
		copy.getId().setId(8);
		copy.getWeightings().setRepeatFactor(1);
		copy.getRating().addComparator(new SOSComparator());
		assertEquals(7, original.getId().getId());
		assertTrue(original.getId().getObject() == original);
		assertEquals(100000000, original.getWeightings().getRepeatFactor());
		assertEquals(1, original.getRating().getComparators().size());
	}
}
