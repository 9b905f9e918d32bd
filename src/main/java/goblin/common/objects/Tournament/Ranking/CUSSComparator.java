/*
 * Ranks players by their CUSS value at the set round, higher first, under the message key
 * comparator.CUSS.
 */
package goblin.common.objects.Tournament.Ranking;

import goblin.common.objects.Player.Score;

public class CUSSComparator extends BaseComparator {
	private static final long serialVersionUID = 1L;

	@Override
	public String getName() {
		return "comparator.CUSS";
	}

	@Override
	protected int getValue(Score score) {
		return score.getCuss();
	}
}
