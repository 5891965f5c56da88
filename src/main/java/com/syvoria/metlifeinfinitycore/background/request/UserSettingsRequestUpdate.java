/*
 * Request that updates the two period settings: the caller sets both ids, and the overrides supply
 * the endpoint path and a body holding them.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;

public class UserSettingsRequestUpdate extends ApiRequestBase {
	public int inactivityPeriodId;
	public int logoutPeriodId;
	
	@Override
	public String getRelativeUrl() {
		return MetlifeApplication.getInstance().getResources().getString(R.string.url_update_usersettings);
	}

    @Override
    public String getJson() {
        // Both ints are always added, so an unset one goes out as 0.
        add("inactivityPeriodId", inactivityPeriodId);
        add("logoutPeriodId", logoutPeriodId);
        return getJsonString();
    }
}
