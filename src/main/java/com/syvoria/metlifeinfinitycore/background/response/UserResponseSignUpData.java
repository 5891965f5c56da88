/*
 * Sign-up result holding one long Id and nothing else.
 */
package com.syvoria.metlifeinfinitycore.background.response;

@SuppressWarnings("unused")
public class UserResponseSignUpData {
    public long Id;
}
