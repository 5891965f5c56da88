/*
 * Holds two settings strings, an app id and a post message, with no logic.
 */
package com.syvoria.metlifeinfinitycore.background.response;

@SuppressWarnings("unused")
public class FacebookSettings {
    public String AppId;
    public String PostMessage;
}
