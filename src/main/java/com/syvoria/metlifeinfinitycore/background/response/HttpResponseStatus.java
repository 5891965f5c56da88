/*
 * Status code constants to compare against HTTP responses. Three are written in hexadecimal, and
 * UNAUTHORIZED in decimal.
 */
package com.syvoria.metlifeinfinitycore.background.response;

public abstract class HttpResponseStatus {
    public static final int CREATED = 0xC9;
    public static final int NOT_MODIFIED = 0x130;
    public static final int OKAY = 0xC8;
    public static final int UNAUTHORIZED = 401;
}
