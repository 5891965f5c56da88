/*
 * Extends a contact with a picture, a list of email addresses and a Designate that is kept in step
 * with the contact. Setting the first name, last name or selected email writes the value to the
 * inherited field and to the Designate; the id, file path and designate flag are not mirrored.
 * getContact produces a plain Contact carrying only the file path, names and selected email.
 */
package com.syvoria.metlifeinfinitycore.common;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Wrapper of contact class that also encapsulates email designates
 * <p/>
 */
public class ContactWithDesignate extends Contact {
    private Bitmap picture;
    private ArrayList<String> emails;
    private Designate designate;

    public ContactWithDesignate() {
        // The Designate must exist before any overridden setter runs, because those setters write
        // into it.
        emails = new ArrayList<String>();
        designate = new Designate();
    }

    @Override
    public void setFirstName(String firstName) {
        super.setFirstName(firstName);
        designate.setFirstName(firstName);
    }

    @Override
    public void setLastName(String lastName) {
        super.setLastName(lastName);
        designate.setLastName(lastName);
    }

    @Override
    public void setSelectedEmail(String selectedEmail) {
        super.setSelectedEmail(selectedEmail);
        designate.setEmail(selectedEmail);
    }

    public ArrayList<String> getEmailList() {
        return emails;
    }

    public Bitmap getPicture() {
        return picture;
    }

    public void setPicture(Bitmap picture) {
        this.picture = picture;
    }

    public Contact getContact() {
        Contact contact = new Contact();
        contact.setFilePath(this.getFilePath());
        contact.setFirstName(this.getFirstName());
        contact.setLastName(this.getLastName());
        contact.setSelectedEmail(this.getSelectedEmail());

        return contact;
    }
}
