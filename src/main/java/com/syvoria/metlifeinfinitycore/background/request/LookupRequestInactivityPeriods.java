/*
 * Reads the inactivity-periods path from a string resource at construction and hands it to
 * LookupRequest, so the application singleton must already exist.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;

public class LookupRequestInactivityPeriods extends LookupRequest {

	public LookupRequestInactivityPeriods() {
		
		super(MetlifeApplication.getInstance().getResources().getString(R.string.url_list_inactivity_periods));
	}
}
