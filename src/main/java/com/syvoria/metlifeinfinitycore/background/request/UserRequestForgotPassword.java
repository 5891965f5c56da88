/*
 * Forgot-password request: the caller sets email, and the overrides supply the endpoint path from
 * string resources and a body holding only that field.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;

public class UserRequestForgotPassword extends ApiRequestBase {
	public String email;
	
	@Override
	public String getRelativeUrl() {
		return MetlifeApplication.getInstance().getResources().getString(R.string.url_forgot_password);
	}

    @Override
    public String getJson() {
        add("email", email);
        return getJsonString();
    }
}
