/*
 * Sends a request with no fields to whatever relative path the constructor receives; subclasses
 * pass in a path read from a string resource.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;

public class LookupRequest extends ApiRequestBase {

	private String mLookupUrl;
	
	public LookupRequest(String lookupUrl) {
		
		mLookupUrl = lookupUrl;
	}
	
	@Override
	public String getRelativeUrl() {

		return mLookupUrl;
	}

	@Override
	public String getJson() {

		return getJsonString();
	}
}
