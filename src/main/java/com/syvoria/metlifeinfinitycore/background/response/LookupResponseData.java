/*
 * List response of id-and-name lookup items; getData returns the list unchanged.
 */
package com.syvoria.metlifeinfinitycore.background.response;

import java.util.ArrayList;

public class LookupResponseData extends ApiResponseBase {

    public ArrayList<LookupResponseItem> Data;

    public ArrayList<LookupResponseItem> getData() {
        return Data;
    }
}
