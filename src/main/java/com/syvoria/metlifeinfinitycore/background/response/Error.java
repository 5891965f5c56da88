/*
 * One error entry of an API response: a name, a message and an int code.
 */
package com.syvoria.metlifeinfinitycore.background.response;

@SuppressWarnings("unused")
public class Error {
    public String Name;
    public String Message;
    public int ErrorCode;
}
