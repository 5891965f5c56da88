/*
 * Collection fields as received, with its assets, groups, recipients, tags and image variants,
 * plus PhotoAsset, which picks one asset from the list.
 */
package com.syvoria.metlifeinfinitycore.background.response;

import java.util.ArrayList;
import java.util.HashMap;

public class CollectionResponseData {
	public long Id;
    public String Name;
    public String Description;
    public long CoverAssetId;
    public long CoverAssetFileId;
    public String CoverAssetStatus;
    public boolean ReadOnly;
    public boolean Template;
    public boolean UserOwned;
    public boolean Sent;
    public String SentOn;
    public String SendOn;
    public String UpdatedOn;
    public int ReminderPeriodId;
    public boolean SendIfInactive;
    public ArrayList<AssetResponseData> Assets;
    public ArrayList<GroupBriefResponseData> Groups;
    public ArrayList<DesignateResponseData> Recipients;
    public ArrayList<LookupResponseItem> Tags;
    public HashMap<String, ImageVariantsClass> ImageVariants;
    
    /**
     * Returns the first entry of Assets, or null when the list is null or empty; with three
     * assets, for example, index 0 is returned whatever its type or status.
     */
    public AssetResponseData PhotoAsset() {
    	if (Assets != null && Assets.size() > 0) {
    		return Assets.get(0);
    	}
    	return null;
    }
}
