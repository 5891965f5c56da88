/*
 * Deletes a designate by id. The constructor stores the id and a force flag, getJson sends them as
 * id and forced, and the path comes from a string resource.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import android.content.Context;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;

public class DesignateRequestDelete extends ApiRequestBase {

	protected long mId;
	
	protected boolean mForce;
	
	public DesignateRequestDelete(long id, boolean force) {
		
		mId = id;
		mForce = force;
	}
	
	@Override
	public String getRelativeUrl() {

		Context context = MetlifeApplication.getInstance();
		return context.getResources().getString(R.string.url_delete_designate);
	}

	@Override
	public String getJson() {

		add("id", mId);
		add("forced", mForce);
		
		return getJsonString();
	}

}
