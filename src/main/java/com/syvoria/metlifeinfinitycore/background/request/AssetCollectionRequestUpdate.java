/*
 * Request updating an asset's entry within a collection; getJson sends id, packetId, assetId,
 * name, description and ordinal, all taken from the public fields.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;

public class AssetCollectionRequestUpdate extends ApiRequestBase {

    public long assetId;
    public long collectionId;
    public long id;
    public String description;
    public String name;
    public int ordinal;

    // Override Methods

    @Override
    public String getRelativeUrl() {
        return MetlifeApplication.getInstance().getResources().getString(R.string.url_update_asset_collection);
    }

    @Override
    public String getJson() {
        // The three long ids are separate fields; any of them left unset is sent as 0, the default
        // value of a long.
        add("id", id);
        add("packetId", collectionId);
        add("assetId", assetId);
        add("name", name);
        add("description", description);
        add("ordinal", ordinal);
        return getJsonString();
    }
}
