/*
 * Response for a completed asset add, holding full asset data.
 */
package com.syvoria.metlifeinfinitycore.background.response;

public class AssetResponseAddComplete extends ApiResponseBase {
	public AssetResponseData Data;
	
	public AssetResponseData getData(){ return Data; }
}
