/*
 * Contract for objects that expose a single integer value.
 */
package goblin.common.objects;

public interface HasValue {
	public int getValue();
}
