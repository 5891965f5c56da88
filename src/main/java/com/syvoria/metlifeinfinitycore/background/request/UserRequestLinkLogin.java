/*
 * Request that links the login to a Facebook access token, with the endpoint path read from string
 * resources.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;

public class UserRequestLinkLogin extends ApiRequestBase{
	public String facebookAccessToken;
	
	@Override
	public String getRelativeUrl() {
		return MetlifeApplication.getInstance().getResources().getString(R.string.url_linklogin_to_facebook);
	}

    @Override
    public String getJson() {
        // This uses the same all-lower-case key as the external sign-in request, and the key does
        // not depend on the field name.
        add("facebookaccesstoken", facebookAccessToken);
        return getJsonString();
    }
}
