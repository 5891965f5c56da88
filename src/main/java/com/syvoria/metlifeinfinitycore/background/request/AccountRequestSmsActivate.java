/*
 * Request whose path comes from a string resource looked up through the application singleton, and
 * whose body carries the single token field.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;

/**
 * Activates a user via SMS key.
 */
public class AccountRequestSmsActivate extends ApiRequestBase {
    
    public String token;

    @Override
    public String getRelativeUrl() {
        return MetlifeApplication.getInstance().getResources().getString(R.string.uri_account_sms_activate);
    }

    @Override
    public String getJson() {
        add("token", token);
        return getJsonString();
    }
}
