/*
 * Request deleting one asset by id, along with a flag sent under the key "forced"; both values are
 * fixed at construction, and the path comes from a string resource.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;

public class AssetRequestDelete extends ApiRequestBase {

    protected long mId;
    protected boolean mForce;
    
    // Constructors
    
    public AssetRequestDelete(long id, boolean force) {
        mId = id;
        mForce = force;
    }
    
    // Override Methods
    
    @Override
    public String getJson() {
        add("id", mId);
        // mForce reaches the server under the key "forced", so the field name and the key name
        // differ.
        add("forced", mForce);
        return getJsonString();
    }
    
    @Override
    public String getRelativeUrl() {
        return MetlifeApplication.getInstance().getResources().getString(R.string.url_delete_asset);
    }
}
