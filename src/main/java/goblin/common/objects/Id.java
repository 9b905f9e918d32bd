package goblin.common.objects;

import java.io.Serializable;

import org.apache.log4j.Logger;

public class Id<E extends Identifiable> implements Serializable, Comparable<Id>, Cloneable {
	
	private static final Logger logger = org.apache.log4j.Logger.getLogger(Id.class);

	private static final long serialVersionUID = 1L;
	private int id;
	private Class<E> type;
	private Id<? extends Identifiable> parent;

	/**
	 * Not serialized: after transfer getObject returns null until setObject is called.
	 */
	private transient E object;
	
	/**
	 * Set the object correctly as well
	 * @param id The handle id
	 * @param object The object to wrap
	 * @param type The type described with Identifiable type
	 */
	public Id(int id, final E object, Class<E> type) {
		this(id, type);
		this.object = object;
	}
	
	/**
	 * Compute a correct type from the object type
	 * @param id The handle id
	 * @param object The object to wrap
	 */
	public Id(int id, final E object) {
		// Type comes from the runtime class, so it is the implementation class. Such an id never
		// equals one built with an interface class.
		this(id, (Class<E>) object.getClass());
		this.object = object;
	}
	
	public Id(int id, Class<E> type) {
		super();
		this.id = id;
		this.type = type;
	}
	
	public Id(E identifiable, Class<E> type) {
		// Integer.MIN_VALUE marks an id with no number assigned yet; see isNewId.
		this(Integer.MIN_VALUE, identifiable, type);
	}

	public Id(E identifiable) {
		this(Integer.MIN_VALUE, identifiable);
	}

	public Id(Class<E> type) {
		this(Integer.MIN_VALUE, type);
	}

	public int getId() {
		return id;
	}

	/**
	 * Update an ID with a generated id for a just added object.
	 * No checks are performed!
	 * @param id
	 */
	public void setId(int id) {
		this.id = id;
	}
	
	
	public Class<E> getType() {
		return type;
	}

	/**
	 * Return internal found object. It is not refetched through classe's static
	 * get, so try to make sure you always have fresh object when id is in com'ed
	 * between layers!
	 */
	public E getObject() {
		return object;
	}

	public void setObject(E object) {
		this.object = object;
	}
	
	public String toString() {
		if (object != null) {
			return object.toString();
		} else {
			return String.format("ID: %d, Object: null, Class: %s", id, type.getName());
		}
	}

	public int hashCode() {
		// Equal number and type give equal hashes, as equals requires. Java takes the shift
		// distance mod 32; e.g. id 0 shifts by 16 and the mask leaves 0.
		return (type.hashCode() << (16 + id)) & 0xffff;
	}

	/**
	 * Equality is true, when ID and type are equal
	 */
	public boolean equals(Object obj) {
		if (obj instanceof Id) {
			Id id2 = (Id) obj;
			// The wrapped object and parent play no part in equality.
			return	this.id == id2.id && this.type.equals(id2.type);
		} else {
			return false;
		}
	}

	public Id<? extends Identifiable> getParent() {
		return parent;
	}

	/**
	 * Indicate that this Id should point back to the parentId should this Id be requested.
	 * For efficiency's sake, you can only have one level of indirection !
	 * @param parent The parentId to become
	 */
	public void setParent(Id<? extends Identifiable> parent) {
		this.parent = parent;
	}

	public int compareTo(Id other) {
		if (other.getType().equals(this.getType())) {
			return Integer.compare(this.id, other.id);
		} else {
			// Ids of different types are ordered by class name.
			return this.type.getName().compareTo(other.type.getName());
		}
	}

	/**
	 * Make sure to call setObject to make a correct id;
	 * else id's are equal but point to another type of object!
	 */
	public Id<E> clone() {
		try {
			// Shallow copy: the clone shares the object, type and parent references.
			return (Id<E>) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public Id<? extends Identifiable> getHandleId() {
		// Only one level is followed; a parent's own parent is ignored.
		if (parent != null) {
			return parent;
		} else {
			return this;
		}
	}

	public boolean isNewId() {
		return id == Integer.MIN_VALUE;
	}

}
