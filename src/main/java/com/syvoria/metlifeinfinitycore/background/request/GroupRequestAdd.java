/*
 * Builds the body for creating a group. The constructor takes the name and the designate and
 * collection id lists from a Group, and getJson writes them as name, recipientIds and collections.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import android.content.Context;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;
import com.syvoria.metlifeinfinitycore.common.Group;

import java.util.ArrayList;

public class GroupRequestAdd extends ApiRequestBase {
		
	public String name;
	
	public ArrayList<Long> designates;
	
	public ArrayList<Long> collections;
	
	public GroupRequestAdd(Group group) throws Exception {

		name = group.getName();
		designates =group.getDesignateIds();
		collections = group.getCollectionIds();
	}
	
	@Override
	public String getRelativeUrl() {

		Context context = MetlifeApplication.getInstance();
		return context.getResources().getString(R.string.url_add_designates_group);
	}

	@Override
	public String getJson() {

		add("name", name);
		// Both lists go to addLongs as they are, with no null check; collection ids use the key
		// collections here, while the update request uses packetIds.
		addLongs("recipientIds", designates);	
		addLongs("collections", collections);
		
		return getJsonString();
	}

}
