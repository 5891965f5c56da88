// Stand-in for the Facebook SDK 3.x GraphUser, written from the app's calls.
package com.facebook.model;

public interface GraphUser {
    String getFirstName();

    String getLastName();

    /** MM/dd/yyyy */
    String getBirthday();

    Object getProperty(String name);
}
