/*
 * Minimal group record of id and name; GroupResponseData extends it and DesignateResponseData
 * lists it.
 */
package com.syvoria.metlifeinfinitycore.background.response;

public class GroupBriefResponseData {
    public long Id;
    public String Name;
}
