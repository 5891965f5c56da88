/*
 * Request updating an asset's id, name, description and collection membership, all copied from an
 * Asset at construction; the collection ids are sent as strings under packetIDs.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;
import com.syvoria.metlifeinfinitycore.common.Asset;
import com.syvoria.metlifeinfinitycore.common.CollectionBrief;

import java.util.ArrayList;

public class AssetRequestUpdate extends ApiRequestBase {
    
    public long id;
    public String description;
    public String name;
    public ArrayList<String> packetIDs;
    
    /**
     * Used to store from {@link Asset} object
     */
    public AssetRequestUpdate(Asset asset) throws Exception {
        
        this.id = asset.getId();
        
        // AssetDetails
        this.description = asset.getDescription();
        this.name = asset.getNameUnused();
        
        // Collection Data
        this.packetIDs = new ArrayList<>();
        for (CollectionBrief collectionBrief : asset.getCollectionsBrief()) {
            // Each collection id becomes a decimal string, so 7 becomes "7"; an asset with no
            // collections gives an empty list, which is still sent.
            this.packetIDs.add(Long.valueOf(collectionBrief.getId()).toString());
        }
    }

    @Override
    public String getRelativeUrl() {
        return MetlifeApplication.getInstance().getResources().getString(R.string.url_update_asset);
    }

    @Override
    public String getJson() {
        this.add("id", id);
        this.add("name", name);
        this.add("description", description);
        // The constructor always sets packetIDs, so this check skips the key only if a caller has
        // set the public field to null.
        if (packetIDs != null) {
            this.addStrings("packetIDs", packetIDs);
        }

        return this.getJsonString();
    }
}
