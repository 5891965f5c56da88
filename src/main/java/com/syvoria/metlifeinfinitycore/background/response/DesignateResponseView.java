/*
 * Turns a single designate response into a Designate, building a new one from the inherited Data
 * on every call.
 */
package com.syvoria.metlifeinfinitycore.background.response;

import com.syvoria.metlifeinfinitycore.common.Designate;

public class DesignateResponseView extends ApiResponseDeserializer<DesignateResponseData, Designate> {
    @Override
    public Designate getDeserializedData() {
        return new Designate(Data);
    }
}
