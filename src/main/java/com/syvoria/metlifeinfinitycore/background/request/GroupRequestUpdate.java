/*
 * Builds the body for updating a group. The constructor copies the id, name and the designate and
 * collection id lists from a Group, and getJson sends id and name plus whichever lists are
 * non-null.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import android.content.Context;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;
import com.syvoria.metlifeinfinitycore.common.Group;

import java.util.ArrayList;

public class GroupRequestUpdate extends ApiRequestBase {

	public long id;
	
	public String name;
	
	public ArrayList<Long> designates;
	
	public ArrayList<Long> collections;
	
	public GroupRequestUpdate(Group group) throws Exception {

		id = group.getId();
		name = group.getName();
		designates = group.getDesignateIds();
		collections = group.getCollectionIds();
	}
	
	@Override
	public String getRelativeUrl() {

		Context context = MetlifeApplication.getInstance();
		return context.getResources().getString(R.string.url_update_designates_group);
	}

	@Override
	public String getJson() {
		
		add("id", id);
		add("name", name);
		// A null list leaves its key out, so the endpoint then receives no recipientIds or
		// packetIds key at all instead of an empty array.
		if (designates != null) {

			addLongs("recipientIds", designates);	
		}
		
		if (collections != null) {

			addLongs("packetIds", collections);
		}
		return getJsonString();
	}

}
