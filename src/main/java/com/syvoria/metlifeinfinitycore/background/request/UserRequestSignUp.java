/*
 * Sign-up request: the caller sets the public fields, and the overrides supply an endpoint path
 * from string resources and a body holding every field.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;

public class UserRequestSignUp extends ApiRequestBase {
	public long id = 0;
	public String email;
	public String password;
	public String firstName;
	public String lastName ;
	public int countryId;
	public int regionId;
	public boolean allowContact;
	public String phone;
	public String birthDate;
	public String facebookAccessToken;
	
	
	@Override
	public String getRelativeUrl() {
		return MetlifeApplication.getInstance().getResources().getString(R.string.url_signup);
	}

    @Override
    public String getJson() {
        // Every field is added even if it was never set, so id stays 0 and other unset primitives
        // go out as 0 or false; the token key is all lower case.
        add("id", id);
        add("email", email);
        add("password", password);
        add("firstName", firstName);
        add("lastName", lastName);
        add("countryId", countryId);
        add("regionId", regionId);
        add("allowContact", allowContact);
        add("phone", phone);
        add("birthDate", birthDate);
        add("facebookaccesstoken", facebookAccessToken);
        return getJsonString();
    }
}
