/*
 * Plain holder for one designate record from API responses, with no logic of its own.
 * DesignateResponseGetAll turns each record into a DesignateBrief and DesignateResponseView turns
 * one into a Designate. The Delete and Update responses carry it unchanged.
 */
package com.syvoria.metlifeinfinitycore.background.response;

import java.util.ArrayList;
import java.util.HashMap;

public class DesignateResponseData {
    public AcceptedByResponseData AcceptedBy;
    public String AcceptedOn;
    public String CreatedOn;
    public String Description;
    public String Email;
    public String FirstName;
    public ArrayList<GroupBriefResponseData> Groups;
    public long Id;
    public String LastName;
    public boolean Trusted;
    public String TrustAcceptedOn;
    public HashMap<String, ImageVariantsClass> ImageVariants;
    public ArrayList<CollectionResponseData> Packets;
    public long PhotoAssetId;
    public long PhotoAssetFileId;
    public String PhotoAssetStatus;
    public String UpdatedOn;
}
