/*
 * Asks the server to copy a template collection by id: the constructor stores the id, getJson
 * sends it as the only field, and the path is read from a string resource.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import android.content.Context;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;

public class TemplateCollectionRequestCopy extends ApiRequestBase {

	private long mId;
	
	public TemplateCollectionRequestCopy(long id) {
		
		mId = id;
	}
	
	@Override
	public String getRelativeUrl() {

		Context context = MetlifeApplication.getInstance();
		return context.getResources().getString(R.string.url_copy_template);
	}

	@Override
	public String getJson() {

		add("id", mId);	
		return getJsonString();
	}

}
