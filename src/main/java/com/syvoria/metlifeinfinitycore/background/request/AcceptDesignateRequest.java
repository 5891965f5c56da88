/*
 * Request that posts a token to the recipient-accept endpoint; getJson adds the token field and
 * returns the JSON string that the base class assembles.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;

public class AcceptDesignateRequest extends ApiRequestBase {
    
    public String token;
    
    @Override
    public String getRelativeUrl() {
        return "api/3/recipient/accept";
    }
    
    @Override
    public String getJson() {
        add("token", token);
        return getJsonString(); 
    }
}
