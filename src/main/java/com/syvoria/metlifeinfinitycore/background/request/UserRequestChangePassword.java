/*
 * Password-change request: the caller sets both passwords, then the two overrides supply the
 * endpoint path and the body.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;

public class UserRequestChangePassword extends ApiRequestBase {
	public String newPassword;
	public String oldPassword;
	
	@Override
	public String getRelativeUrl() {
		return MetlifeApplication.getInstance().getResources().getString(R.string.url_change_password);
	}

    @Override
    public String getJson() {
        // Both passwords go to add, new first, and then getJsonString builds the body.
        add("newPassword", newPassword);
        add("oldPassword", oldPassword);
        return getJsonString();
    }
}
