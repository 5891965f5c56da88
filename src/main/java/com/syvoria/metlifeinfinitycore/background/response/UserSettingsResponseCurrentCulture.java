/*
 * Response carrying the current culture record in Data, with no getter.
 */
package com.syvoria.metlifeinfinitycore.background.response;

@SuppressWarnings("unused")
public class UserSettingsResponseCurrentCulture extends ApiResponseBase {
    public UserSettingsResponseGetCurrentCulture Data;
}
