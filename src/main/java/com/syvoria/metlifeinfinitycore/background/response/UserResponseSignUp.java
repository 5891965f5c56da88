/*
 * Sign-up response whose Data holds a long id; getData returns it.
 */
package com.syvoria.metlifeinfinitycore.background.response;

public class UserResponseSignUp extends ApiResponseBase {
    public UserResponseSignUpData Data;

    public UserResponseSignUpData getData() {
        return Data;
    }
}
