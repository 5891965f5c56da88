/*
 * Plain mutable holder for a contact's first and last name, file path, id, chosen email and
 * designate flag. It has no constructor or checks, so each field starts as null or false until a
 * setter runs. ContactWithDesignate overrides the name and email setters to copy those values into
 * a Designate as well.
 */
package com.syvoria.metlifeinfinitycore.common;

/**
 * Encapsulate contact details
 *
 */
public class Contact
{
    private String firstName;
    private String lastName;
    private String filePath;
    private boolean isDesignate;
    private String id;
    private String selectedEmail;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public boolean getIsDesignate() {
        return isDesignate;
    }

    public String getId() {
        return id;
    }

    public void setIsDesignate(boolean isDesignate) {
        this.isDesignate = isDesignate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSelectedEmail() {
        return selectedEmail;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setSelectedEmail(String selectedEmail) {
        this.selectedEmail = selectedEmail;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
