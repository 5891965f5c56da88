/*
 * Requests the full list of designates from a path held in a string resource; getJson adds no
 * fields before returning the base JSON string.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import android.content.Context;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;

public class DesignateRequestGetAll extends ApiRequestBase {

	@Override
	public String getRelativeUrl() {

		Context context = MetlifeApplication.getInstance();
		return context.getResources().getString(R.string.url_get_designates);
	}

	@Override
	public String getJson() {

		return getJsonString();
	}

}
