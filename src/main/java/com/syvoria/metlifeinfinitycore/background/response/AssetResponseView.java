/*
 * Turns the raw asset payload into an Asset by passing Data to the Asset constructor.
 */
package com.syvoria.metlifeinfinitycore.background.response;

import com.syvoria.metlifeinfinitycore.common.Asset;

public class AssetResponseView extends ApiResponseDeserializer<AssetResponseData, Asset> {

	@Override
	public Asset getDeserializedData() {
		return new Asset(this.Data);
	}

}
