/*
 * Exception wrapping an API response that reported errors; both its message and its error name
 * come from the first entry of the response's Errors list.
 */
package com.syvoria.metlifeinfinitycore.background.exception;

import com.syvoria.metlifeinfinitycore.background.response.ApiResponseBase;

public class BadApiResponseException extends Exception {
    private static final long serialVersionUID = 1L;
    
    public ApiResponseBase response;
    
    public BadApiResponseException(ApiResponseBase response) {
        this.response = response;
    }
    
    @Override
    public String getMessage() {
        // A null response, a null list and an empty list all fall back to the generic text below.
        if ((response != null) && (response.Errors != null) && (response.Errors.size() > 0)) {
            return response.Errors.get(0).Message;
        }
        
        return "Bad API response";
    }
    
    public String getErrorName() {
        if ((response != null) && (response.Errors != null) && (response.Errors.size() > 0)) {
            return response.Errors.get(0).Name;
        }
        
        // Unlike getMessage, this has no fallback text: callers get null when no error entry is
        // present.
        return null;
    }
    
    @Override
    public String toString() {
        return getMessage();
    }
}
