/*
 * Request removing one asset from one collection: the body sends assetId under the key "id" and
 * collectionId under "packetId", and the path is read from a string resource.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;

public class AssetCollectionRequestDelete extends ApiRequestBase {

    public long assetId;
    public long collectionId;

    // Override Methods

    @Override
    public String getRelativeUrl() {
        return MetlifeApplication.getInstance().getResources().getString(R.string.url_remove_asset_from_collection);
    }

    @Override
    public String getJson() {
        add("id", assetId);
        add("packetId", collectionId);
        return getJsonString();
    }

}
