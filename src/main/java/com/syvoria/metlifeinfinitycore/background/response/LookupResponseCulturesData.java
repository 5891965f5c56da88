/*
 * List response of culture entries with an explicit public no-arg constructor; getData returns the
 * list unchanged.
 */
package com.syvoria.metlifeinfinitycore.background.response;

import java.util.ArrayList;

public class LookupResponseCulturesData extends ApiResponseBase {

    public LookupResponseCulturesData(){}

    public ArrayList<LookupResponseCultures> Data;

    public ArrayList<LookupResponseCultures> getData() {
        return Data;
    }
}
