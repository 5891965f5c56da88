/*
 * Request deleting one collection by the id given to the constructor; the id is sent as the body's
 * single "id" field, and the endpoint path is read from the application's string resources.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;

public class CollectionRequestDelete extends ApiRequestBase {

    private long mId;
    
    public CollectionRequestDelete(long id) {
        mId = id;
    }
    
    @Override
    public String getRelativeUrl() {
        return MetlifeApplication.getInstance().getResources().getString(R.string.url_delete_collection);
    }

    @Override
    public String getJson() {
        add("id", mId);
        return getJsonString(); 
    }
}
