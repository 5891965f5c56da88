/*
 * Immutable pair of an e-mail and its password, set once in the constructor and read back through
 * getters.
 */
package com.syvoria.metlifeinfinitycore.common;

/**
 * E-mail and password the user signs in with.
 */
public class UserCredentials
{
    private final String mEmail;
    private final String mPassword;

    public UserCredentials(String email, String password)
    {
        mEmail = email;
        mPassword = password;
    }

    public String getEmail()
    {
        return mEmail;
    }

    public String getPassword()
    {
        return mPassword;
    }
}
