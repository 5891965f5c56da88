/*
 * Sign-out response with no fields beyond those of the base response.
 */
package com.syvoria.metlifeinfinitycore.background.response;

@SuppressWarnings("unused")
public class UserResponseSignout extends ApiResponseBase {
    public UserResponseSignout() {
    }
}
