/*
 * Requests the scheduled-reminder list from a path held in a string resource with no body fields;
 * it repeats LookupRequest's behaviour directly on ApiRequestBase.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import android.content.Context;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;

public class LookupRequestScheduledRemiders extends ApiRequestBase {

	@Override
	public String getRelativeUrl() {
		
		Context context = MetlifeApplication.getInstance();
		return context.getResources().getString(R.string.url_list_scheduledreminders);
	}

	@Override
	public String getJson() {

		return getJsonString();
	}
}
