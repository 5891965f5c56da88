/*
 * Asset-add response that returns an AssetResponseAddData payload through getData.
 */
package com.syvoria.metlifeinfinitycore.background.response;

public class AssetResponseAdd extends ApiResponseBase {
	public AssetResponseAddData Data;
	
	public AssetResponseAddData getData(){ return Data; }
}
