package goblin.common.objects;

import java.util.HashMap;
import java.util.List;

/**
 * Classes that implement identifiable should conform to some rules:
 * <ul>
 * <li>They should provide a constructor with an additional int <code>id</code></li>
 * <li>They should provide a constructor without an <code>id</code></li>
 * <li>The non declared <code>id</code> constructor should generate an <code>id</code>
 * 		itself, and use this to give the <code>id</code> to <code>super</code>.</li>
 * <li>They should fix their sub-object <code>id</code>'s so they are unique
 * 		and can be found in the appropriate table.</li>
 * <li>They do <b>not</b> need to handle generating <code>id</code>'s for connected
 * 		objects!</li>
 * <li>They should provide a default <code>toString()</code> method and optionally a
 * 		<code>toString(boolean)</code> method for longer, detailed strings</li>
 * <li>They should fill their base object id in <code>getId()</code> (call super())</li>
 * <li>They should provide a method <code>fillIdList(List)</code> to fill an id list
 * 		with all sub-objects</li>
 * </ul>
 */
public abstract class IdentImpl<E extends Identifiable> implements Identifiable<E> {
	
	private static final long serialVersionUID = 1L;
	
	private Id<E> id;

	protected IdentImpl(Class<E> clas) {
		// The id wraps this object and has no number yet, so isNewId is true until setId assigns
		// one.
		id = new Id<E>((E) this, clas);
	}

	protected IdentImpl(Class<E> clas, int idNo) {
		id = new Id<E>(idNo, (E) this, clas);
	}

	public Id<E> getId() {
		return id;
	}

	public void setId(Id<E> id) {
		this.id = id;
	}

	protected void addIdToList(Id<? extends Identifiable> idRef, List<Id<? extends Identifiable>> ids) {
		// Uses Id.equals, so duplicates are detected by number and type, not by reference.
		if (!ids.contains(idRef)) {
			ids.add(idRef);
		}
	}

	/**
	 * Replace the id given with another from the list with the same object.
	 * If none exists, return the original id
	 */
	protected <T extends Identifiable> Id<T> findId(Id<T> oldId, HashMap<Id<? extends Identifiable>, Id<? extends Identifiable>> idMap) {
		if (oldId == null) {
			return null;
		}
		// Lookup uses Id.hashCode and equals, i.e. number and type, not the wrapped object.
		Id<T> replacedId = (Id<T>) idMap.get(oldId);
		if (replacedId != null) {
			return replacedId;
		} else {
			return oldId;
		}
	}
	
	public void replaceId(HashMap<Id<? extends Identifiable>, Id<? extends Identifiable>> idMap) {
		id = findId(id, idMap);
		// The mapped id may wrap another instance, so point it back at this one.
		id.setObject((E) this);
	}

	public boolean equals(Object o) {
		if (o instanceof Identifiable) {
			// Objects are equal when their ids are, whatever their other fields.
			return id.equals(((Identifiable) o).getId());
		} else {
			return false;
		}
	}
	
	public int hashCode() {
		return id.hashCode();
	}
	
	public E clone() {
		try {
			// Shallow copy: the clone shares the same Id, whose object still refers to the
			// original until replaced.
			return (E) super.clone();
		} catch (CloneNotSupportedException e) {
			assert false;
			return null;
		}
	}
	
	/**
	 * Detail flag is ignored by default; subclasses may override for longer text.
	 */
	public String toString(boolean d) {
		return toString();
	}
}
