/*
 * Request for template collections, built like the get-all request: no fields are added, so the
 * body is just the base class's getJsonString result, and only the resource path differs.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;

public class CollectionRequestGetTemplates extends ApiRequestBase {

	@Override
	public String getRelativeUrl() {
		return MetlifeApplication.getInstance().getResources().getString(R.string.url_get_template_collections);
	}

	@Override
	public String getJson() {
		return getJsonString();
	}
}
