/*
 * Sign-in response whose Data holds the user record; getData returns it.
 */
package com.syvoria.metlifeinfinitycore.background.response;

@SuppressWarnings("unused")
public class UserSignInResponseData extends ApiResponseBase {
    public UserData Data;

    public UserData getData() {
        return Data;
    }
}
