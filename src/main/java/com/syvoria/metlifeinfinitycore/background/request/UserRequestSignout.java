/*
 * Sign-out request with no fields of its own: only the endpoint path differs, and the body is
 * whatever getJsonString returns with no add calls.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;

public class UserRequestSignout extends ApiRequestBase {
	
	@Override
	public String getRelativeUrl() {
		return MetlifeApplication.getInstance().getResources().getString(R.string.url_signout);
	}

    @Override
    public String getJson() {
        return getJsonString();
    }
}
