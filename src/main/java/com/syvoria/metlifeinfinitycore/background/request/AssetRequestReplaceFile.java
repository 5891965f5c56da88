/*
 * Request replacing an asset's file: the constructor copies id, type and path from the asset and
 * measures the file at that moment, and getJson sends those four values.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;
import com.syvoria.metlifeinfinitycore.common.Asset;
import com.syvoria.metlifeinfinitycore.enums.AssetType;

import java.io.File;

public class AssetRequestReplaceFile extends ApiRequestBase {
    
    public long id;
    public String filePath;
    public AssetType type;
    public long length;

    public AssetRequestReplaceFile(Asset asset) {
        id = asset.getId();
        type = asset.getAssetType();
        filePath = asset.getFilePath();
        
        File file = new File(asset.getFilePath());
        // The file is measured only once, here; if it is missing, File.length gives 0, and later
        // edits to the file are not measured again.
        length = file.length();
    }

    @Override
    public String getRelativeUrl() {
        return MetlifeApplication.getInstance().getResources().getString(R.string.url_replace_file);
    }

    @Override
    public String getJson() {
        add("id", id);
        add("type", type.toString());
        // The full stored path is sent under fileName.
        add("fileName", filePath);
        add("fileSizeInBytes", length);

        return getJsonString();
    }
}
