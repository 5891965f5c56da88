/*
 * Holds one asset's upload metadata and turns it into the JSON object sent by the single and
 * multiple asset-add requests; the three-argument constructor leaves description, size and
 * collection ids unset.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import com.syvoria.metlifeinfinitycore.common.Asset;
import com.syvoria.metlifeinfinitycore.common.AutoTagLogger;
import com.syvoria.metlifeinfinitycore.common.CollectionBrief;
import com.syvoria.metlifeinfinitycore.enums.AssetType;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssetAddData {
    
    public String description;
    public String name;
    public String filePath;
    public AssetType type;
    public long length;
    public ArrayList<String> packetIDs;
    
    public AssetAddData(Asset asset) {
        description = asset.getDescription();
        name = asset.getNameUnused();
        type = asset.getAssetType();
        filePath = asset.getFilePath();
        
        File file = new File(asset.getFilePath());
        // File.length gives 0 when the file is missing, so in that case the size sent is 0.
        length = file.length();
        
        packetIDs = new ArrayList<>();
        for (CollectionBrief brief : asset.getCollectionsBrief()) {
            // Each id becomes a decimal string, so 42 becomes "42", which matches the string array
            // written later.
            packetIDs.add(Long.valueOf(brief.getId()).toString());
        }
    }

    public AssetAddData(String assetName, AssetType assetType, String assetPath) {
        name = assetName;
        type = assetType;
        filePath = assetPath;
    }

    public JSONObject getJSONObject() {
        JSONObject temp = new JSONObject();
        try {
            temp.put("type", type.toString());
            temp.put("name", name);
            temp.put("description", description);
            temp.put("fileName", filePath);
            temp.put("fileSizeInBytes", length);
            JSONArray tempArray = new JSONArray();
            // packetIDs is null after the three-argument constructor; in that case the key is
            // written as an empty array.
            if (packetIDs != null) {
                for (String id : packetIDs) {
                    tempArray.put(id);
                }
            }
            temp.put("packetIDs", tempArray);
        } catch (Exception ex) {
            AutoTagLogger.e("Exception", ex);
        }
        return temp;
    }
}
