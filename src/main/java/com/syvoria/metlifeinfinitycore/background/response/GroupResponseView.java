/*
 * Turns a single group response into a Group, building a new one from the inherited Data on every
 * call.
 */
package com.syvoria.metlifeinfinitycore.background.response;

import com.syvoria.metlifeinfinitycore.common.Group;

public class GroupResponseView extends ApiResponseDeserializer<GroupResponseData, Group> {
    @Override
    public Group getDeserializedData() {
        return new Group(Data);
    }
}
