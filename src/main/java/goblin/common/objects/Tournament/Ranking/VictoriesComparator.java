/*
 * Ranks players by their number of victories at the set round, higher first, under the message key
 * comparator.Victories.
 */
package goblin.common.objects.Tournament.Ranking;

import goblin.common.objects.Player.Score;

public class VictoriesComparator extends BaseComparator {
	private static final long serialVersionUID = 1L;

	@Override
	public String getName() {
		return "comparator.Victories";
	}

	@Override
	protected int getValue(Score score) {
		return score.getVictories();
	}
}
