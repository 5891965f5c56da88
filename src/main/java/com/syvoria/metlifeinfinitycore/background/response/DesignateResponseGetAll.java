/*
 * Turns a list response of designate records into DesignateBrief objects.
 */
package com.syvoria.metlifeinfinitycore.background.response;

import com.syvoria.metlifeinfinitycore.common.DesignateBrief;

import java.util.ArrayList;

public class DesignateResponseGetAll extends ApiResponseDeserializer<ArrayList<DesignateResponseData>, ArrayList<DesignateBrief>> {

    @Override
    public ArrayList<DesignateBrief> getDeserializedData() {
        // Builds a new list on each call, in the same order as the inherited Data. An empty Data
        // gives an empty list, and a null Data makes the loop throw NullPointerException.
        ArrayList<DesignateBrief> designates = new ArrayList<>();
        for (DesignateResponseData designateData: Data){
            DesignateBrief designate = new DesignateBrief(designateData);
            designates.add(designate);
        }
        return designates;
    }

}
