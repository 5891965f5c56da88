/*
 * User details response holding the details record in Data, with no getter.
 */
package com.syvoria.metlifeinfinitycore.background.response;

@SuppressWarnings("unused")
public class UserResponseDetails extends ApiResponseBase {
    public UserResponseDetailsData Data;
}
