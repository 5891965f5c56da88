/*
 * Builds the request body for updating a collection. The constructor copies the scalar fields from
 * a Collection and turns each id list (assets, recipients, tags, groups) into a list of decimal
 * strings. getJson then writes these under the keys the endpoint expects. The endpoint path comes
 * from a string resource read through the application singleton. A null source list leaves the
 * matching field null, so getJson omits that key, while an empty source list gives an empty array.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import android.content.Context;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.background.response.LookupResponseItem;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;
import com.syvoria.metlifeinfinitycore.common.AssetBrief;
import com.syvoria.metlifeinfinitycore.common.Collection;
import com.syvoria.metlifeinfinitycore.common.DesignateBrief;

import java.util.ArrayList;
import java.util.Date;

public class CollectionRequestUpdate extends ApiRequestBase {

	public long id;
	
	public String name;
	
	public String description;
	
	public Date sendOn;
	
	public boolean sendIfInactive;
	
	public int reminderPeriodId;
	
	public long coverAssetId;
	
	public ArrayList<String> assets;
	
	public ArrayList<String> designates;
	
	public ArrayList<String> tags;
	
	public ArrayList<String> groupsIds;
	/**
	 * Send forced flag
	 */
	public boolean forced;
	
	public CollectionRequestUpdate(Collection collection) throws Exception {
		
		id = collection.getId();
		
		name = collection.getName();
		
		description = collection.getDescription();
		
		sendOn = collection.getSendOn();
		
		sendIfInactive = collection.isSendIfInactive();
		
		reminderPeriodId = collection.getReminderPeriodId();
		
		coverAssetId = collection.getCoverAssetId();
		
		ArrayList<AssetBrief> assetsBrief = collection.getAssetsBrief();
		// A null asset list keeps assets null, so getJson leaves out assetIds instead of sending
		// an empty array.
		if (assetsBrief != null) {
			
			assets = new ArrayList<String>();
			for (AssetBrief asset : assetsBrief) {
				
				assets.add(Long.valueOf(asset.getId()).toString());
			}
		}
		
		ArrayList<DesignateBrief> collectionDesignates = collection.getDesignatesBrief();
		if (collectionDesignates != null) {
			
			designates = new ArrayList<String>();
			for (DesignateBrief designate : collectionDesignates) {
				
				designates.add(Long.valueOf(designate.getId()).toString());
			}
		}
		
		ArrayList<LookupResponseItem> collectionTags = collection.getTags();
		if (collectionTags != null) {
			
			tags = new ArrayList<String>();
			for (LookupResponseItem tag : collectionTags) {
				
				// Tag ids are int values rather than long; for example, an Id of 7 is stored as
				// "7".
				tags.add(Integer.valueOf(tag.Id).toString());
			}
		}
		
		ArrayList<Long> groups = collection.getGroupsIds();
		if (groups != null) {

			groupsIds = new ArrayList<String>();
			for (Long groupId : collection.getGroupsIds()) {
	
				groupsIds.add(groupId.toString());
			}
		}
	}
	
	@Override
	public String getRelativeUrl() {

		Context context = MetlifeApplication.getInstance();
		return context.getResources().getString(R.string.url_update_collection);
	}

	@Override
	public String getJson() {

		add("id", id);
		add("name", name);
		add("description", description);
		add("sendIfInactive", sendIfInactive);
		// sendOn is written only when it is set; a null date leaves the key out of the body.
		if (sendOn != null) {
			
			add("sendOn", sendOn);	
		}
		if (assets != null) {
			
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
		// The constructor never assigns forced, so it is false unless the caller sets it before
		// calling getJson.
		add("forced", forced);
		add("reminderPeriodId", reminderPeriodId);
		// A cover asset id of zero or below counts as unset and its key is omitted; for example, 0
		// sends nothing and 42 sends 42.
		if (coverAssetId > 0) {
			
			add("coverAssetId", coverAssetId);	
		}
			
		return getJsonString();
	}
}
