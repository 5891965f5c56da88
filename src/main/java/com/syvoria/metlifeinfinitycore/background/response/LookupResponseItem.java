/*
 * Id-and-name lookup entry whose identity is its Id alone: equals and hashCode ignore Name, and
 * toString shows Name.
 */
package com.syvoria.metlifeinfinitycore.background.response;

import java.io.Serializable;

@SuppressWarnings("WeakerAccess")
public class LookupResponseItem implements Serializable {

    public int Id;
    public String Name;

    public LookupResponseItem() {
    }

    /**
     * Copies both fields from i; passing null throws NullPointerException.
     */
    public LookupResponseItem(LookupResponseItem i) {
        this.Id = i.Id;
        this.Name = i.Name;
    }

    public LookupResponseItem(int id, String name) {
        this.Id = id;
        this.Name = name;
    }

    @Override
    public String toString() {
        return Name;
    }

    @Override
    public int hashCode() {
        // Items with Id 3 and names "A" and "B" are equal and share hash 3, so a HashSet keeps
        // only one of them.
        return Id;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LookupResponseItem) {
            return (this.Id == ((LookupResponseItem) obj).Id);
        }

        return false;
    }
}
