/*
 * Response to deleting a group; getData returns the group record held in Data.
 */
package com.syvoria.metlifeinfinitycore.background.response;

public class GroupResponseDelete extends ApiResponseBase {
    public GroupResponseData Data;

    public GroupResponseData getData() {
        return Data;
    }
}
