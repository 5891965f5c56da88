/*
 * Request copying one collection: the id passed to the constructor is the only field in the body,
 * under the key "id", and the path comes from a string resource.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;

public class CollectionRequestCopy extends ApiRequestBase {

    private long mId;
    
    public CollectionRequestCopy(long id) {
        mId = id;
    }
    
    @Override
	public String getRelativeUrl() {
		return MetlifeApplication.getInstance().getResources().getString(R.string.url_copy_collection);
	}

	@Override
	public String getJson() {
        add("id", mId);
		return getJsonString();
	}
}
