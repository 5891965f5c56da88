/*
 * Holds named integer codes that callers compare with error codes from server responses.
 */
package com.syvoria.metlifeinfinitycore.background.exception;

public class ServerResponseErrorCodes {
    public static final int SMS_USER_NOT_AUTHENTICATED = 103;
}
