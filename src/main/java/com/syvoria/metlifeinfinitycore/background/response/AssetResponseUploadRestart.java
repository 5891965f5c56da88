/*
 * Upload-restart response whose Data uses the asset-add payload shape.
 */
package com.syvoria.metlifeinfinitycore.background.response;

public class AssetResponseUploadRestart extends ApiResponseBase {
	public AssetResponseAddData Data;
	
	public AssetResponseAddData getData() {return Data; }

}
