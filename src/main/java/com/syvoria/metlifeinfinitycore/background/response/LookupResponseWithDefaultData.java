/*
 * List response of lookup items that each carry a Default flag; getData returns the list
 * unchanged.
 */
package com.syvoria.metlifeinfinitycore.background.response;

import java.util.ArrayList;

public class LookupResponseWithDefaultData extends ApiResponseBase {

    public ArrayList<LookupResponseWithDefaultItem> getData() {
        return Data;
    }

    public ArrayList<LookupResponseWithDefaultItem> Data;
}
