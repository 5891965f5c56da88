/*
 * Request listing collections; it adds no fields, so getJson returns whatever getJsonString gives
 * with nothing added, and the path comes from a string resource.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;

public class CollectionRequestGetAll extends ApiRequestBase {

	@Override
	public String getRelativeUrl() {
		return MetlifeApplication.getInstance().getResources().getString(R.string.url_get_collections);
	}

	@Override
	public String getJson() {
		return getJsonString();
	}
}
