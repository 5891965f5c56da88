/*
 * Request for the current-culture user setting: it has no fields, takes its endpoint path from
 * string resources, and builds its body from getJsonString with nothing added.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;

public class UserSettingsRequestCurrentCulture extends ApiRequestBase {
	
	@Override
	public String getRelativeUrl() {
		return MetlifeApplication.getInstance().getResources().getString(R.string.url_currentculture_usersettings);
	}

    @Override
    public String getJson() {
        return getJsonString();
    }
}
