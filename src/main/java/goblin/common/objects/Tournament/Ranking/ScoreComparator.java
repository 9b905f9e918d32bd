/*
 * Ranks players by their score value at the set round, higher first, under the message key
 * comparator.Score.
 */
package goblin.common.objects.Tournament.Ranking;

import goblin.common.objects.Player.Score;

public class ScoreComparator extends BaseComparator {
	private static final long serialVersionUID = 1L;

	@Override
	public String getName() {
		return "comparator.Score";
	}

	@Override
	protected int getValue(Score score) {
		return score.getScore();
	}
}
