/*
 * Turns a list response of group records into Group objects.
 */
package com.syvoria.metlifeinfinitycore.background.response;

import com.syvoria.metlifeinfinitycore.common.Group;

import java.util.ArrayList;

public class GroupResponseGetAll extends ApiResponseDeserializer<ArrayList<GroupResponseData>, ArrayList<Group>> {

    @Override
    public ArrayList<Group> getDeserializedData() {
        // Builds a new list on each call, in the same order as Data. An empty Data gives an empty
        // list, and a null Data throws NullPointerException.
        ArrayList<Group> groups = new ArrayList<>();
        for (GroupResponseData groupData: Data){
            Group group = new Group(groupData);
            groups.add(group);
        }

        return groups;
    }

}
