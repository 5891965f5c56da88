/*
 * User record of a first name, a last name and an Id held as a String.
 */
package com.syvoria.metlifeinfinitycore.background.response;

@SuppressWarnings("unused")
public class UserData {
    public String FirstName;
    public String LastName;
    public String Id;
}
