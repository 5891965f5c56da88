/*
 * Sends a new birth date under the key birthdate to a path held in a string resource; the caller
 * must set the string field before calling getJson.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import android.content.Context;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;

public class UserRequestChangeBirthDate extends ApiRequestBase {

	public String birthdate;
	
	@Override
	public String getRelativeUrl() {

		Context context = MetlifeApplication.getInstance();
		return context.getResources().getString(R.string.url_change_birthdate);
	}

	@Override
	public String getJson() {
		
		add("birthdate", birthdate);
		return getJsonString();
	}
}
