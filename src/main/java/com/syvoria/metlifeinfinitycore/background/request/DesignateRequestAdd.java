/*
 * Builds the body for adding a designate. The constructor copies the name, email, description and
 * trusted flag from a Designate and converts its collection and group ids into decimal strings,
 * which getJson writes out. Both id lists are created in the constructor, so getJson always sends
 * them, as empty arrays if the designate has none.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import android.content.Context;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;
import com.syvoria.metlifeinfinitycore.common.CollectionBrief;
import com.syvoria.metlifeinfinitycore.common.Designate;

import java.util.ArrayList;

public class DesignateRequestAdd extends ApiRequestBase {
		
	public String filePath;
	
	/**
	 * Zero means no photo asset; the constructor never sets this, so a caller must assign it for a
	 * photo id to be sent.
	 */
	public long assetId = 0;
	
	public String firstName;

	public String lastName;
	
	public String email;

	public String description;
	
	public boolean trusted;
	
	public ArrayList<String> packetIDs;
	
	public ArrayList<String> groupsIds;
	
	public DesignateRequestAdd(Designate designate) {

		filePath = designate.getFilePath();
		firstName = designate.getFirstName();
		lastName = designate.getLastName();
		email = designate.getEmail();
		description = designate.getDescription();
		trusted = designate.isTrusted();
		packetIDs = new ArrayList<String>();
		groupsIds = new ArrayList<String>();
		// Both lists are iterated without a null check, so getCollectionsBrief and getGroupsIds
		// must return non-null lists or construction throws.
		for (CollectionBrief coll : designate.getCollectionsBrief()) {
			
			packetIDs.add(Long.valueOf(coll.getId()).toString());
		}
		for (Long groupId : designate.getGroupsIds()) {
			
			groupsIds.add(groupId.toString());
		}
	}
	
	@Override
	public String getRelativeUrl() {

		Context context = MetlifeApplication.getInstance();
		return context.getResources().getString(R.string.url_add_designate);
	}

	@Override
	public String getJson() {

		add("firstName", firstName);
		add("lastName", lastName);
		add("email", email);
		add("description", description);
		add("trusted", trusted);
		// An assetId of 0 sends an empty string; any other value sends its decimal text, so 15
		// becomes "15".
		add("photoAssetId", assetId == 0 ? "" : Long.valueOf(assetId).toString());
		addStrings("packetIDs", packetIDs);
		addStrings("groupIDs", groupsIds);
		
		return getJsonString();
	}

}
