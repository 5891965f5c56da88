/*
 * Email-and-password sign-in request: the caller sets both fields, and the overrides give the
 * endpoint path from string resources and a body with email added before password.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;

public class UserRequestSignin extends ApiRequestBase{
	public String email;
	public String password;
	
	@Override
	public String getRelativeUrl() {
		return MetlifeApplication.getInstance().getResources().getString(R.string.url_signin);
	}

    @Override
    public String getJson() {
        add("email", email);
        add("password", password);
        return getJsonString();
    }
}
