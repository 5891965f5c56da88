/*
 * Asset-delete response holding asset data, with warnings about unused members suppressed.
 */
package com.syvoria.metlifeinfinitycore.background.response;

@SuppressWarnings("unused")
public class AssetResponseDelete extends ApiResponseBase {
	public AssetResponseData Data;
	
	public AssetResponseData getData(){ return Data; }
}
