/*
 * Requests configuration from a path held in a string resource; getJson adds no fields of its own
 * before returning getJsonString().
 */
package com.syvoria.metlifeinfinitycore.background.request;

import android.content.Context;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;

public class ConfigRequest extends ApiRequestBase {


	@Override
	public String getRelativeUrl() {

		Context context = MetlifeApplication.getInstance();
		return context.getResources().getString(R.string.url_config);
	}

	@Override
	public String getJson() {

		return getJsonString();
	}

}
