/*
 * Requests a single designate group by id: the constructor stores the id, getJson sends it as the
 * only field, and the path comes from a string resource.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import android.content.Context;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;

public class GroupRequestView extends ApiRequestBase {

	private long mId;
	
	public GroupRequestView(long id) {
		
		mId = id;
	}
	
	@Override
	public String getRelativeUrl() {

		Context context = MetlifeApplication.getInstance();
		return context.getResources().getString(R.string.url_view_designates_group);
	}

	@Override
	public String getJson() {

		add("id", mId);	
		return getJsonString();
	}

}
