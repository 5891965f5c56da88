/*
 * Request that fetches user settings: it has no fields, so only its endpoint path from string
 * resources sets it apart, and nothing is added to its body.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;

public class UserSettingsRequestGet extends ApiRequestBase {
	
	@Override
	public String getRelativeUrl() {
		return MetlifeApplication.getInstance().getResources().getString(R.string.url_get_usersettings);
	}

    @Override
    public String getJson() {
        return getJsonString();
    }
}
