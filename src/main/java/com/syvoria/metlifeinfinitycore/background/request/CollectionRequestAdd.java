/*
 * Request creating a collection. The constructor copies scalar settings from a Collection and
 * turns each nested list of asset, designate, tag and group references into a list of decimal id
 * strings. getJson then writes those values, renaming several keys and leaving out any list or
 * date that is null.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.background.response.LookupResponseItem;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;
import com.syvoria.metlifeinfinitycore.common.AssetBrief;
import com.syvoria.metlifeinfinitycore.common.Collection;
import com.syvoria.metlifeinfinitycore.common.DesignateBrief;

import java.util.ArrayList;
import java.util.Date;

public class CollectionRequestAdd extends ApiRequestBase {
    
    public String name;
    public String description;
    public Date sendOn;
    public boolean sendIfInactive;
    public ArrayList<String> assets; // The assets in this collection.
    public ArrayList<String> designates; // The designates in this collection.
    public ArrayList<String> tags;
    public ArrayList<String> groupsIds;
    /**
     * The constructor does not set this, so it stays false unless the caller assigns it before
     * calling getJson.
     */
    public boolean forced;
    public int reminderPeriodId;
    
    // Constructor
    
    public CollectionRequestAdd(Collection collection) throws Exception {

        this.name = collection.getName();
        this.description = collection.getDescription();
        this.sendOn = collection.getSendOn();
        this.sendIfInactive = collection.isSendIfInactive();
        this.reminderPeriodId = collection.getReminderPeriodId();
        
        ArrayList<AssetBrief> assetsBrief = collection.getAssetsBrief();
        // A null source list leaves the field null, which later leaves the key out; an empty
        // source list gives an empty list that is still sent.
        if (assetsBrief != null) {
            this.assets = new ArrayList<>();
            for (AssetBrief assetBrief : assetsBrief) {
                this.assets.add(Long.valueOf(assetBrief.getId()).toString());
            }
        }
        
        ArrayList<DesignateBrief> designatesBrief = collection.getDesignatesBrief();
        if (designatesBrief != null) {
            this.designates = new ArrayList<>();
            for (DesignateBrief designateBrief : designatesBrief) {
                this.designates.add(Long.valueOf(designateBrief.getId()).toString());
            }
        }
        
        ArrayList<LookupResponseItem> collectionTags = collection.getTags();
        if (collectionTags != null) {
            this.tags = new ArrayList<>();
            for (LookupResponseItem tag : collectionTags) {
                // Tags use their int Id, so Id 5 becomes "5".
                this.tags.add(Integer.valueOf(tag.Id).toString());
            }
        }

        ArrayList<Long> groupsIds = collection.getGroupsIds();
        if (groupsIds != null) {
            this.groupsIds = new ArrayList<>();
            for (Long groupId : collection.getGroupsIds()) {
                this.groupsIds.add(groupId.toString());
            }
        }
    }

    // Override Methods
    
    @Override
    public String getRelativeUrl() {
        return MetlifeApplication.getInstance().getResources().getString(R.string.url_add_collection);
    }

    @Override
    public String getJson() {
        add("name", name);
        add("description", description);
        add("sendIfInactive", sendIfInactive);
        // Without a date, the sendOn key is left out entirely instead of being sent empty.
        if (sendOn != null) {
            add("sendOn", sendOn);
        }
        if (assets != null) {
            // Key names differ from field names: assets are sent as assetIds, designates as
            // recipientIds, tags as tagIds and groupsIds as groupIDs.
            addStrings("assetIds", assets);
        }
        if (designates != null) {
            addStrings("recipientIds", designates);
        }
        if (tags != null) {
            addStrings("tagIds", tags);
        }
        if (groupsIds != null) {
            addStrings("groupIDs", groupsIds);
        }
        // forced and reminderPeriodId are always written; reminderPeriodId carries whatever int
        // the collection reported.
        add("forced", forced);
        add("reminderPeriodId", reminderPeriodId);
        return getJsonString();
    }
    
}
