/*
 * Built like the plain accept request but aimed at the acceptTrust endpoint, this sends only the
 * token field in its JSON body.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;

public class AcceptTrustedDesignateRequest extends ApiRequestBase {

    public String token;

    @Override
    public String getRelativeUrl() {
        return "api/3/recipient/acceptTrust";
    }

    @Override
    public String getJson() {
        add("token", token);
        return getJsonString();
    }
}
