package goblin.common.objects;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public interface Identifiable<E extends Identifiable> extends Serializable, Cloneable {

	public abstract Id<E> getId();

	/**
	 * Fill the list with the ids of all sub-objects
	 */
	public abstract void fillIdList(List<Id<? extends Identifiable>> ids);

	/**
	 * Replace all IDs in identifiable given a map ID->ID
	 */
	public abstract void replaceId(HashMap<Id<? extends Identifiable>, Id<? extends Identifiable>> idMap);

	public abstract String toString(boolean detail);

	/**
	 * Numeric type code; MessageItemChanged.shortString abbreviates some of these values.
	 */
	public abstract int getType();

	/**
	 * Typed to return the concrete identifiable, not Object.
	 */
	public E clone();

}
