/*
 * Looks up identifiable objects in lists by Id and resolves Id collections to their objects.
 * getIndex scans the list in order and compares each element's getId() with the given Id through a
 * null-tolerant equality, and getListVersion builds on that scan.
 */
package goblin.common.helper;

import goblin.common.objects.Id;
import goblin.common.objects.Identifiable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CollectionsHelper {

	/**
	 * Returns the first matching position, or -1 when no element matches or the list is empty.
	 */
	public static <T extends Identifiable<T>> int getIndex(List<? extends T> list, Id<T> id){
		for (int i=0; i<list.size(); i++){
			if ( equals(list.get(i).getId(),id) ){
				return i;
			}
		}			
		return -1;
	}
		
	public static <T extends Identifiable<T>> T getListVersion(List<? extends T> list, Id<T> id){
		int index = getIndex(list,id);		
		return (index != -1) ? list.get(index) : null;
	}
			
	public static <T extends Identifiable<T>> List<T> convertToObjectList(Collection<Id<T>> ids){
		List<T> list = new ArrayList<T>();
		for (Id<T> id : ids){
			list.add(id.getObject());
		}
		return list;
	}
	
	/**
	 * Two nulls count as equal, so a null id matches elements whose getId() returns null.
	 */
	private static boolean equals(Object one, Object other) {
		return one == null ? other == null : one.equals(other);

	}
}
