/*
 * Exception carrying the server response behind an authentication failure; its message is always
 * the same fixed text, whatever the response holds.
 */
package com.syvoria.metlifeinfinitycore.background.exception;

import com.syvoria.metlifeinfinitycore.background.response.ApiResponseBase;

public class AuthenticationException extends Exception {
    private static final long serialVersionUID = 1L;
    
    public ApiResponseBase response;
    
    public AuthenticationException(ApiResponseBase response) {
        this.response = response;
    }
    
    @Override
    public String getMessage() {
        return "Authentication error";
    }
    
    @Override
    public String toString() {
        // Returns only the message, without the class name that Throwable.toString would normally
        // put in front of it.
        return getMessage();
    }
}
