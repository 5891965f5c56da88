/*
 * Asset-update response that returns full asset data through getData.
 */
package com.syvoria.metlifeinfinitycore.background.response;

public class AssetResponseUpdate extends ApiResponseBase {
	public AssetResponseData Data;
	
	public AssetResponseData getData() { return Data; }
}
