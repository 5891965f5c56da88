/*
 * Builds a Collection by passing the raw payload in Data to the Collection constructor.
 */
package com.syvoria.metlifeinfinitycore.background.response;

import com.syvoria.metlifeinfinitycore.common.Collection;

public class CollectionResponseView extends ApiResponseDeserializer<CollectionResponseData,Collection> {
	@Override
	public Collection getDeserializedData() {
		return new Collection(this.Data);
	}
}
