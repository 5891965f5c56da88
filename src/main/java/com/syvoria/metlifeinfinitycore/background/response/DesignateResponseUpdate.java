/*
 * Response to updating a designate; getData returns the record as is, with no conversion.
 */
package com.syvoria.metlifeinfinitycore.background.response;

@SuppressWarnings("FieldCanBeLocal")
public class DesignateResponseUpdate extends ApiResponseBase {
    public DesignateResponseData Data;

    public DesignateResponseData getData() {
        return Data;
    }
}
