/*
 * Builds one AssetAddData per asset at construction and writes them into a top-level JSON array,
 * without using the inherited add calls.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;
import com.syvoria.metlifeinfinitycore.common.Asset;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Submits several assets in a single request, sent as a JSON array.
 */
public class AssetRequestAddMultiple extends ApiRequestBase {

    protected ArrayList<AssetAddData> mAssetData = new ArrayList<>();

    public AssetRequestAddMultiple(final ArrayList<Asset> assets) {
        // Each asset's file is measured here; an empty input list gives the body "[]".
        for (Asset asset : assets) {
            mAssetData.add(new AssetAddData(asset));
        }
    }
    
    @Override
    public String getRelativeUrl() {
        return MetlifeApplication.getInstance().getResources().getString(R.string.url_add_asset_multiple);
    }

    @Override
    public String getJson() {
        JSONArray array = new JSONArray();
        for (AssetAddData data : mAssetData) {
            // Array order follows the input list, so assets A then B give A's object followed by
            // B's object.
            array.put(data.getJSONObject());
        }
        return array.toString();
    }
}
