/*
 * Response whose Data is a list of asset-add payloads.
 */
package com.syvoria.metlifeinfinitycore.background.response;

import java.util.ArrayList;

public class AssetResponseAddMultiple extends ApiResponseBase {
	public ArrayList<AssetResponseAddData> Data;
		
	public ArrayList<AssetResponseAddData> getData() { return Data; }
}
