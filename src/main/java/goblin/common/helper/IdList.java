/*
 * Keeps a set of Ids as a list sorted by their natural order. Binary search finds each position,
 * so an Id that is already present is rejected by addId, and removal of an absent Id does nothing.
 */
package goblin.common.helper;

import goblin.common.objects.Id;
import goblin.common.objects.Identifiable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class IdList<E extends Identifiable> {

	private List<Id<E>> idList = new ArrayList<Id<E>>();
	
	public boolean addId(Id<E> id){
		// On a miss the result is -(insertion point)-1, so -complement-1 gives the slot: -3
		// inserts at index 2.
		int complement = Collections.binarySearch( idList, id );
		if ( complement < 0){
			idList.add( -complement -1 , id);
			return true;
		} else {
			return false;
		}	
	}

	public void removeId(Id<E> id){
		int index = Collections.binarySearch(idList, id);
		if ( index >= 0){
			idList.remove(index);
		} 	
	}
	
	public void clear(){
		idList.clear();
	}
	
	/**
	 * Hands out the backing list itself, so changes made through it must keep the sort order that
	 * the binary searches rely on.
	 */
	public Collection<Id<E>> getList(){
		return idList;
	}
	
}
