/*
 * Response to deleting a designate: the base fields plus one designate record in Data, with no
 * getter.
 */
package com.syvoria.metlifeinfinitycore.background.response;

@SuppressWarnings("FieldCanBeLocal")
public class DesignateResponseDelete extends ApiResponseBase {
    public DesignateResponseData Data;
}
