/*
 * Request to the view-asset endpoint carrying one id, which the constructor fixes and which is
 * sent as the only field in the body.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;

public class AssetRequestView extends ApiRequestBase {

    private long mId;

    public AssetRequestView(long id) {
        mId = id;
    }
    
    @Override
    public String getJson() {
        add("id", mId);

        return getJsonString();
    }

    @Override
    public String getRelativeUrl() {
        return MetlifeApplication.getInstance().getResources().getString(R.string.url_view_asset);
    }
}
