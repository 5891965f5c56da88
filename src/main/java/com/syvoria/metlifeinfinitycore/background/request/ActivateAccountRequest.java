/*
 * Sends activation parameters in the URL query instead of a body: query is appended after "?", and
 * getJson returns an empty string.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;

public class ActivateAccountRequest extends ApiRequestBase { 

    public String query; 

	@Override
	public String getRelativeUrl() {
		return "api/3/user/activate?"+query;
	}

	@Override
	public String getJson() {
		return "";
	}
	
}
