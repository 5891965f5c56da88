/*
 * Request to the restart-asset endpoint, whose path is read from a string resource; it carries
 * only the public id field, sent as 0 if unset.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;

public class AssetRequestUploadRestart extends ApiRequestBase {

    public long id;

    @Override
    public String getRelativeUrl() {
        return MetlifeApplication.getInstance().getResources().getString(R.string.url_restart_asset);
    }

    @Override
    public String getJson() {
        add("id", id);

        return getJsonString();
    }
}
