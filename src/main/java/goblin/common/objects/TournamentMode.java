package goblin.common.objects;

import java.io.Serializable;

/**
 * Immutable; identity is the key, ordering is the index.
 */
public final class TournamentMode implements Serializable, Comparable<TournamentMode> {

	private static final long serialVersionUID = 1L;
	
	private final int index;
	private final String key;
	private final String name;

	public TournamentMode(int index, String key, String name) {
		super();
		this.index = index;
		this.key = key;
		this.name = name;
	}

	/**
	 * Index by which all TournamentMode's should be sorted
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * Get the key: This key tells about this tournament
	 * Version should not contain characters like '/' or '\\'
	 */
	public String getKey() {
		return key;
	}

	/**
	 * Get the name as displayed
	 */
	public String getName() {
		return name;
	}

	/**
	 * Orders by index while equals and hashCode use key. Two modes with the same index compare as
	 * 0 even when unequal, and a SortedSet keeps only one of them.
	 */
	public int compareTo(TournamentMode o) {
		return this.index - o.index;
	}

	public String toString() {
		return this.name;
	}

	public boolean equals(Object o) {
		if (o instanceof TournamentMode) {
			return this.key.equals(((TournamentMode) o).key);
		} else {
			return false;
		}
	}
	
	public int hashCode() {
		return this.key.hashCode();
	}
}
