/*
 * Sends a new email address under the key newEmail to a path held in a string resource; the caller
 * must set the field before calling getJson.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import android.content.Context;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;

public class UserRequestChangeEmail extends ApiRequestBase {

	public String newEmail;
	
	@Override
	public String getRelativeUrl() {

		Context context = MetlifeApplication.getInstance();
		return context.getResources().getString(R.string.url_change_email);
	}

	@Override
	public String getJson() {
		
		add("newEmail", newEmail);
		return getJsonString();
	}
}
