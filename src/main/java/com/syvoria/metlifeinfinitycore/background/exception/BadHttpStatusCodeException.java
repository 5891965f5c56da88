/*
 * Exception recording an unexpected HTTP status code, which callers can read from the public
 * statusCode field and which also appears in the message.
 */
package com.syvoria.metlifeinfinitycore.background.exception;

import java.util.Locale;

public class BadHttpStatusCodeException extends Exception {
    private static final long serialVersionUID = 1L;
    
    public int statusCode;
    
    public BadHttpStatusCodeException(int statusCode) {
        this.statusCode = statusCode;
    }
    
    @Override
    public String getMessage() {
        // Locale.US keeps the digits ASCII, so 404 gives "Bad http status code: 404".
        return String.format(Locale.US, "Bad http status code: %d", statusCode);
    }
    
    @Override
    public String toString() {
        return getMessage();
    }
}
