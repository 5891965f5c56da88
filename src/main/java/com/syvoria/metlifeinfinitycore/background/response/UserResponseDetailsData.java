/*
 * User profile record holding names, email, phone, status and country, a birth date string,
 * contact and Facebook flags, and storage limit and usage in bytes as longs.
 */
package com.syvoria.metlifeinfinitycore.background.response;

@SuppressWarnings("unused")
public class UserResponseDetailsData {
    public int Id;
    public String FirstName;
    public String LastName;
    public String Status;
    public String Email;
    public String CountryName;
    public String Phone;
    public boolean AllowContact;
    public String BirthDate;
    public long StorageLimitInBytes;
    public long StorageUsedInBytes;
    public boolean IsFacebookConnected;
}
