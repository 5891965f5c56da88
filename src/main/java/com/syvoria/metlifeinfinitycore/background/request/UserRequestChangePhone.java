/*
 * Phone-change request: the caller sets phone, and the overrides supply the endpoint path from
 * string resources and a body holding only that field.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;

public class UserRequestChangePhone extends ApiRequestBase {
	public String phone;
	
	@Override
	public String getRelativeUrl() {
		return MetlifeApplication.getInstance().getResources().getString(R.string.url_change_phone);
	}

    @Override
    public String getJson() {
        add("phone", phone);
        return getJsonString();
    }
}
