/*
 * Request that sends a single asset id to the add-complete endpoint; the id comes from the public
 * id field and is sent as 0 if it was never set.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;

public class AssetRequestAddComplete extends ApiRequestBase {
    
    public long id;
    
    // Override Methods

    @Override
    public String getRelativeUrl() {
        return MetlifeApplication.getInstance().getResources().getString(R.string.url_add_asset_complete);
    }

    @Override
    public String getJson() {
        add("id", id);
        return getJsonString(); 
    }
}
