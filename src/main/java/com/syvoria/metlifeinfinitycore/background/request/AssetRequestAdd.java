/*
 * Request registering a new asset: each constructor wraps its input in an AssetAddData, whose JSON
 * object becomes the whole body, and the path comes from a string resource.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;
import com.syvoria.metlifeinfinitycore.common.Asset;
import com.syvoria.metlifeinfinitycore.enums.AssetType;

public class AssetRequestAdd extends ApiRequestBase {

    protected AssetAddData mAssetData;

    // Constructors
    
    public AssetRequestAdd(Asset asset) {
        // Metadata, including the file size, is captured now, so later changes to the asset or its
        // file are not reflected.
        mAssetData = new AssetAddData(asset);
    }

    public AssetRequestAdd(String assetName, AssetType assetType, String assetPath) {
        mAssetData = new AssetAddData(assetName, assetType, assetPath);
    }

    // Override Methods
    
    @Override
    public String getRelativeUrl() {
        return MetlifeApplication.getInstance().getResources().getString(R.string.url_add_asset);
    }

    // JSON
    
    @Override
    public String getJson() {
        return mAssetData.getJSONObject().toString();
    }
}
