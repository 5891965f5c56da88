/*
 * Request to the external-user activation endpoint whose JSON body carries three string fields:
 * token, temporaryPassword and password, each read from the public fields when getJson runs.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;

public class ActivateExternalUserRequest extends ApiRequestBase {    
    
    public String token;
    public String temporaryPassword;
    public String password;

    @Override
    public String getRelativeUrl() {
        return "api/3/user/external/activate";
    }

    @Override
    public String getJson() {
        add("token", token);
        add("temporaryPassword", temporaryPassword);
        add("password", password);
        return getJsonString();
    }
}
