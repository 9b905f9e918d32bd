package goblin.common.objects.Tournament.Ranking;

import goblin.common.objects.Player.Player;
import goblin.common.objects.Player.Score;

import java.io.Serializable;
import java.util.Comparator;

/**
 * One tie-breaker of the ranking: orders players by one value of their score at the set round,
 * the higher value first. Equal values compare as 0, so the next chosen criterion decides.
 */
public abstract class BaseComparator implements Comparator<Player>, Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	private int round;

	public void setRound(int round) {
		this.round = round;
	}

	/**
	 * The message key of the compared value, for example comparator.SOS.
	 */
	public abstract String getName();

	/**
	 * The value of the score that this comparator orders by.
	 */
	protected abstract int getValue(Score score);

	public int compare(Player p1, Player p2) {
		return Integer.compare(getValue(p2.getScore(round)), getValue(p1.getScore(round)));
	}

	@Override
	public BaseComparator clone() {
		try {
			return (BaseComparator) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Comparators of one kind are equal, so copies read back from storage match the shared
	 * instances that Rating offers.
	 */
	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass();
	}

	@Override
	public int hashCode() {
		return getName().hashCode();
	}

	@Override
	public String toString() {
		return getName();
	}
}
