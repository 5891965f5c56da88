/*
 * Requests a shared collection by id: the constructor stores the id, getJson sends it as the only
 * field, and the path is read from a string resource through the application singleton.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import android.content.Context;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;

public class SharedCollectionRequestView extends ApiRequestBase {

	private long mId;
	
	public SharedCollectionRequestView(long id) {
		
		mId = id;
	}
	
	@Override
	public String getRelativeUrl() {

		Context context = MetlifeApplication.getInstance();
		return context.getResources().getString(R.string.url_view_shared_collection);
	}

	@Override
	public String getJson() {

		add("id", mId);	
		return getJsonString();
	}
}
