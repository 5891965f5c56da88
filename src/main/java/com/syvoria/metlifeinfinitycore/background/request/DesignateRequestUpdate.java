/*
 * Builds the body for updating an existing designate. The constructor copies the id and contact
 * fields from a Designate, chooses the photo asset id, and converts the collection and group ids
 * into decimal strings. getJson writes these under the same keys as the add request, plus id. Both
 * id lists are always sent, as empty arrays if there are no ids.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import android.content.Context;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;
import com.syvoria.metlifeinfinitycore.common.CollectionBrief;
import com.syvoria.metlifeinfinitycore.common.Designate;

import java.util.ArrayList;

public class DesignateRequestUpdate extends ApiRequestBase {

	public long id;
	
	public String filePath;
	
	public long assetId;
	
	public String firstName;

	public String lastName;
	
	public String email;

	public String description;
	
	public boolean trusted;
	
	public ArrayList<String> packetIDs;

	public ArrayList<String> groupsIds;

	public DesignateRequestUpdate(Designate designate) {

		id = designate.getId();
		filePath = designate.getFilePath();
		// When a local file path is present, the photo asset id is set to 0; otherwise the
		// designate's current photo asset id is kept.
		if (designate.getFilePath() != null) {
			
			assetId  = 0;
		} else {
			
			assetId  = designate.getPhotoAssetId();	
		}
		firstName = designate.getFirstName();
		lastName = designate.getLastName();
		email = designate.getEmail();
		description = designate.getDescription();
		trusted = designate.isTrusted();
		packetIDs = new ArrayList<String>();
		groupsIds = new ArrayList<String>();
		packetIDs.clear();
		// The collection and group lists are iterated without null checks, so both getters must
		// return non-null lists.
		for (CollectionBrief coll : designate.getCollectionsBrief()) {
			
			packetIDs.add(Long.valueOf(coll.getId()).toString());
		}
		groupsIds.clear();
		for (Long groupId : designate.getGroupsIds()) {
			
			groupsIds.add(groupId.toString());
		}
	}
	
	@Override
	public String getRelativeUrl() {

		Context context = MetlifeApplication.getInstance();
		return context.getResources().getString(R.string.url_update_designate);
	}

	@Override
	public String getJson() {
		
		add("id", id);
		add("firstName", firstName);
		add("lastName", lastName);
		add("email", email);
		add("description", description);
		add("trusted", trusted);
		// An assetId of 0 passes null as photoAssetId, where the add request passes an empty
		// string; for example, 0 gives null and 31 gives "31".
		add("photoAssetId", assetId == 0 ? null : Long.valueOf(assetId).toString());
		addStrings("packetIDs", packetIDs);
		addStrings("groupIDs", groupsIds);
		
		return getJsonString();
	}

}
