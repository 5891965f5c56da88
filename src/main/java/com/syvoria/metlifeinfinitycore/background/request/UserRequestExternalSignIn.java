/*
 * External sign-in request that carries one access token, with the endpoint path read from string
 * resources.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;

public class UserRequestExternalSignIn extends ApiRequestBase {
	public String facebookAccessToken;
	
	@Override
	public String getRelativeUrl() {
		return MetlifeApplication.getInstance().getResources().getString(R.string.url_external_signin);
	}

    @Override
    public String getJson() {
        // The key is all lower case, unlike the field name, so renaming the field leaves the key
        // unchanged.
        add("facebookaccesstoken", facebookAccessToken);
        return getJsonString();
    }
}
