/*
 * Deletes a group by id: the constructor stores the id, getJson sends it as the only field, and
 * the path is read from a string resource through the application singleton.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import android.content.Context;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;

public class GroupRequestDelete extends ApiRequestBase {

	private long mId;
	
	public GroupRequestDelete(long id) {
		
		mId = id;
	}
	
	@Override
	public String getRelativeUrl() {

		Context context = MetlifeApplication.getInstance();
		return context.getResources().getString(R.string.url_delete_designates_group);
	}

	@Override
	public String getJson() {

		add("id", mId);	
		return getJsonString();
	}

}
