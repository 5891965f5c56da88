/*
 * Keeps a named group, identified by id, with one list of designate ids, one list of collection
 * ids and a UI selection flag. A group is built empty, from an id and a name, from a
 * GroupResponseData (Recipients become the designate ids and Packets the collection ids) or as a
 * copy. equals and hashCode both use only id, so groups work as hash keys. The static helpers copy
 * a list of groups and select groups in the order of a given list of ids.
 */
package com.syvoria.metlifeinfinitycore.common;

import com.syvoria.metlifeinfinitycore.background.response.GroupResponseData;
import com.syvoria.metlifeinfinitycore.cache.common.EEntityType;
import com.syvoria.metlifeinfinitycore.common.interfaces.IEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Group implements IEntity, Serializable {
    private long id;
    private String name;
    /**
     * The getters return these live lists, so changes made by callers show up here.
     */
    private ArrayList<Long> collectionIds;
    private ArrayList<Long> designateIds;
    private boolean isSelected;

    public ArrayList<Long> getCollectionIds() {
        return collectionIds;
    }

    public ArrayList<Long> getDesignateIds() {
        return designateIds;
    }

    public Group() {
        collectionIds = new ArrayList<Long>();
        designateIds = new ArrayList<Long>();
    }

    public Group(Group source) // Create a copy
    {
        id = source.id;
        name = source.name;
        // Copies the lists themselves, so adding or removing ids on the copy leaves the source
        // unchanged.
        designateIds = new ArrayList<Long>(source.getDesignateIds());
        collectionIds = new ArrayList<Long>(source.getCollectionIds());
        isSelected = source.isSelected;
    }

    public Group(GroupResponseData response) {
        id = response.Id;
        name = response.Name;
        isSelected = false;
        // Uses the response's lists directly, not copies; a null list becomes an empty one, so the
        // add and remove methods have a list to work on.
        designateIds = response.Recipients != null ? response.Recipients : new ArrayList<Long>();
        collectionIds = response.Packets != null ? response.Packets : new ArrayList<Long>();
    }

    public Group(long groupId, String groupName) {
        id = groupId;
        name = groupName;
        isSelected = false;
        designateIds = new ArrayList<Long>();
        collectionIds = new ArrayList<Long>();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public EEntityType getType() {
        return EEntityType.DESIGNATES_GROUP;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof Group) ? (((Group) o).getId() == this.getId()) : false;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id the same way Long.hashCode does, which keeps it consistent with
        // equals.
        return (int) (id ^ (id >>> 32));
    }

    /**
     * Duplicates are allowed, so the same id can be added twice.
     */
    public void addDesignateId(Long designateId) {
        designateIds.add(designateId);
    }

    /**
     * Because the parameter is a Long, List.remove(Object) runs and deletes the first equal id; an
     * id that is not present is ignored.
     */
    public void removeDesignateId(Long designateId) {
        designateIds.remove(designateId);
    }

    public void addCollectionId(Long collectionId) {
        collectionIds.add(collectionId);
    }

    public void removeCollectionId(Long collectionId) {
        collectionIds.remove(collectionId);
    }

    public static ArrayList<Group> makeCopies(ArrayList<Group> groups) {
        ArrayList<Group> result = new ArrayList<Group>();
        for (Group c : groups) {
            result.add(new Group(c));
        }
        return result;
    }

    /**
     * Indexes the groups by id, then walks ids in order, so the result follows the order of ids:
     * groups [1, 2, 3] with ids [3, 1] give [group 3, group 1]. An id with no matching group adds
     * null, a repeated id adds the same group again, and when two groups share an id the later one
     * is kept.
     */
    public static ArrayList<Group> filterByIds(ArrayList<Group> groups, ArrayList<Long> ids) {
        HashMap<Long, Group> mapCollection = new HashMap<Long, Group>();
        for (Group c : groups) {
            mapCollection.put(c.getId(), c);
        }

        ArrayList<Group> result = new ArrayList<Group>();
        for (Long id : ids) {
            result.add(mapCollection.get(id));
        }
        return result;
    }
}
