/*
 * Plain holder for the country, email and names in a response.
 */
package com.syvoria.metlifeinfinitycore.background.response;

public class AcceptedByResponseData {
    public String CountryName;
    public String Email;
    public String FirstName;
    public String LastName;
}
