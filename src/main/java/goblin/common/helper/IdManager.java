/*
 * Maps equal Ids to one shared instance, using a registry of known Ids that is kept sorted.
 * translateIds first has each object report its Ids through fillIdList. It then maps every Id that
 * isn't new to the registered equal instance, registering it if unknown, and applies the map
 * through replaceId. requestObject resolves an Id through the registry, and clear resets the
 * registry so it holds only the nobody player's Id.
 */
package goblin.common.helper;

import goblin.common.objects.Id;
import goblin.common.objects.Identifiable;
import goblin.common.objects.Player.Player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class IdManager {

	private static final Logger logger = Logger.getLogger(IdManager.class);
	
	private List<Id<? extends Identifiable>> idList = new ArrayList<Id<? extends Identifiable>>();

	public IdManager(){
		clear();
	}
	
	/**
	 * Returns the number of distinct map keys: Ids that are equal under equals and hashCode
	 * collapse into one entry.
	 */
	public int translateIds(List<Identifiable> objectList){
		
		List<Id<? extends Identifiable>> fromList = new ArrayList<Id<? extends Identifiable>>();
		HashMap<Id<? extends Identifiable>, Id<? extends Identifiable>> translateMap = new HashMap<Id<? extends Identifiable>, Id<? extends Identifiable>>();
		for (Identifiable object: objectList){
			object.fillIdList(fromList);
		}
		
		for (Id<? extends Identifiable> fromId: fromList){
			// New Ids stay out of the map, so replaceId gets no mapping for them.
			if ( !fromId.isNewId() ){
				translateMap.put(fromId, translateId(fromId));
			}
		}
		
		for ( Identifiable object: objectList){
			object.replaceId(translateMap);
		}
		
		return translateMap.size();
	}
	
	public void deleteId(Id<? extends Identifiable> id){
		idList.remove(id);
	}
	
	private Id<? extends Identifiable> translateId(Id<? extends Identifiable> id){
		if (id.isNewId()){
			return id;
		}
		
		int complement = Collections.binarySearch( idList, id );
		if ( complement < 0){
			// The first instance seen is registered, so later equal Ids translate to it; the
			// insertion slot is derived as in a binary-search miss.
			idList.add( -complement -1 , id);
			return id;
		} else {
			return idList.get(complement);
		}
	}
	
	public <T extends Identifiable> T requestObject(Id<T> id){
		int index = Collections.binarySearch(idList, id);
		if ( index >= 0){
			try{
				// Returns the object behind the registered instance, which is the one translateIds
				// may have shared.
				return (T)idList.get(index).getObject();
			} catch (ClassCastException x){
				logger.error("casting "+idList.get(index).getClass().getName()+" to something");
				throw x;
			}
		} else {
			return null;
		}
	}

	public void clear(){
		idList.clear();
		// After construction or clear, the registry always holds the nobody player's Id.
		idList.add(Player.NOBODY.getId());
	}
	
	
}
