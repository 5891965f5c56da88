package com.syvoria.metlifeinfinitycore.background.request;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;

/**
 * Requests that the SMS key be sent again for the given ID.
 */
public class AccountRequestSmsResend extends ApiRequestBase {

    public String id;
    
    @Override
    public String getRelativeUrl() {
        // The path is read from string resources at call time, so it needs the application
        // instance to exist.
        return MetlifeApplication.getInstance().getResources().getString(R.string.uri_account_sms_resend);
    }

    @Override
    public String getJson() {
        add("id", id);
        return getJsonString();
    }

}
