/*
 * Request that unlinks the login from Facebook, sending the account password as the only body
 * field and reading its endpoint path from string resources.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;

public class UserRequestUnlinkLogin extends ApiRequestBase {

	public String password;
	
	@Override
	public String getRelativeUrl() {
		return MetlifeApplication.getInstance().getResources().getString(R.string.url_unlinklogin_from_facebook);
	}


    @Override
    public String getJson() {
        add("password", password);
        return getJsonString();
    }
}
