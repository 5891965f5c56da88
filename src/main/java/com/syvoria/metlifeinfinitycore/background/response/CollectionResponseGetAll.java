/*
 * Converts the list payload into CollectionBrief objects and sorts them with Collection.sortByName
 * before returning them.
 */
package com.syvoria.metlifeinfinitycore.background.response;

import com.syvoria.metlifeinfinitycore.common.Collection;
import com.syvoria.metlifeinfinitycore.common.CollectionBrief;

import java.util.ArrayList;

public class CollectionResponseGetAll extends ApiResponseDeserializer<ArrayList<CollectionResponseData>, ArrayList<CollectionBrief>> {
	
	@Override
	public ArrayList<CollectionBrief> getDeserializedData(){
		final ArrayList<CollectionBrief> collections = new ArrayList<CollectionBrief>();
		
		// Data must be non-null because the for-each loop dereferences it; an empty list gives an
		// empty result.
		for (CollectionResponseData collectionData : this.Data) {
			CollectionBrief collection = new CollectionBrief(collectionData);
			collections.add(collection);
		}
		Collection.sortByName(collections);

		return collections;
	}
}
