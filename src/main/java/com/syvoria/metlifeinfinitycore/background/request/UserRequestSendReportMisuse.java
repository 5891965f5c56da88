/*
 * Misuse-report request: it inherits subject, message and the body from the contact request and
 * overrides only the endpoint path.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;

public class UserRequestSendReportMisuse extends UserRequestSendContactEmail{
	@Override
	public String getRelativeUrl() {
		return MetlifeApplication.getInstance().getResources().getString(R.string.url_send_misuse);
	}
}
