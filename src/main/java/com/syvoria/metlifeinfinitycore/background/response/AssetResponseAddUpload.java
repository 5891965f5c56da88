/*
 * Response with no fields beyond the shared base ones.
 */
package com.syvoria.metlifeinfinitycore.background.response;

public class AssetResponseAddUpload extends ApiResponseBase {
	public AssetResponseAddUpload(){ super(); }
}
