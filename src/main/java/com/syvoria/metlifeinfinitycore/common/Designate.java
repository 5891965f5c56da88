/*
 * Extends DesignateBrief with the collections a designate receives and the ids of the groups it
 * belongs to, for display in lists. The two lists start empty or are filled from a back-end
 * response or from another Designate. The add methods skip duplicates, and collections are matched
 * by id through CollectionBrief.equals. filterByIds picks DesignateBrief entries from a list,
 * following the order of a list of ids.
 */
package com.syvoria.metlifeinfinitycore.common;

import com.syvoria.metlifeinfinitycore.background.response.CollectionResponseData;
import com.syvoria.metlifeinfinitycore.background.response.DesignateResponseData;
import com.syvoria.metlifeinfinitycore.background.response.GroupBriefResponseData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Designate is an in-memory class with some methods that is used in lists to display as an UI item
 *
 */
public class Designate extends DesignateBrief {
    private ArrayList<CollectionBrief> mCollectionBriefs;
    private ArrayList<Long> mGroups;

    public Designate(Contact contact) {
        super(contact);
        mCollectionBriefs = new ArrayList<CollectionBrief>();
        mGroups = new ArrayList<Long>();
    }

    public Designate(Designate designate) {
        super(designate);
        // Collections are copied one by one, but the group id list is the source's own list
        // object, so adding or removing a group on either designate changes both.
        mCollectionBriefs = CollectionBrief.makeCopies(designate.getCollectionsBrief());
        mGroups = designate.getGroupsIds();
    }

    public Designate(DesignateResponseData response) {
        super(response);
        mCollectionBriefs = new ArrayList<CollectionBrief>();

        // Packets and Groups may be absent from the response; either one then leaves its list
        // empty.
        if (response.Packets != null) {
            for (CollectionResponseData collectionResponse : response.Packets) {
                mCollectionBriefs.add(new CollectionBrief(collectionResponse));
            }
        }

        mGroups = new ArrayList<Long>();
        if (response.Groups != null) {
            for (GroupBriefResponseData groupResponse : response.Groups) {
                mGroups.add(Long.valueOf(groupResponse.Id));
            }
        }
    }

    public Designate() {
        mCollectionBriefs = new ArrayList<CollectionBrief>();
        mGroups = new ArrayList<Long>();
    }

    public ArrayList<CollectionBrief> getCollectionsBrief() {
        return mCollectionBriefs;
    }

    public ArrayList<Long> getCollectionIds() {
        ArrayList<Long> collectionIds = new ArrayList<Long>(mCollectionBriefs.size());
        for (CollectionBrief coll : mCollectionBriefs) {
            collectionIds.add(coll.getId());
        }

        return collectionIds;
    }

    public ArrayList<Long> getGroupsIds() {
        return mGroups;
    }

    public void addCollectionBrief(CollectionBrief collection) {
        // contains uses CollectionBrief.equals, so a second brief with the same id is not added
        // even when its other fields differ.
        if (!mCollectionBriefs.contains(collection))
            mCollectionBriefs.add(collection);
    }

    public void removeCollectionBrief(CollectionBrief collection) {
        mCollectionBriefs.remove(collection);
    }

    public void addGroup(Group group) {
        if (!mGroups.contains(group.getId()))
            mGroups.add(Long.valueOf(group.getId()));
    }

    public void removeGroup(Group group) {
        // Wrapping the id in a Long makes this call remove(Object), which deletes by value rather
        // than treating the id as an index.
        mGroups.remove(Long.valueOf(group.getId()));
    }


    public static ArrayList<DesignateBrief> filterByIds(ArrayList<DesignateBrief> designates, ArrayList<Long> ids) {
        // When several designates share an id, the last one wins. The result follows the order of
        // ids: an id with no match adds null, and a repeated id adds the same designate again. For
        // example, ids [3, 9] with only id 3 present give [designate 3, null].
        HashMap<Long, DesignateBrief> mapCollection = new HashMap<Long, DesignateBrief>();
        for (DesignateBrief c : designates) {
            mapCollection.put(c.getId(), c);
        }

        ArrayList<DesignateBrief> result = new ArrayList<DesignateBrief>();
        for (Long id : ids) {
            result.add(mapCollection.get(id));
        }

        return result;
    }
}
