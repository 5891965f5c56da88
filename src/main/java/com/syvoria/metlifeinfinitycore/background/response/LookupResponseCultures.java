/*
 * Serializable culture lookup entry holding a name, a native name and two-letter codes. toString
 * shows the native name.
 */
package com.syvoria.metlifeinfinitycore.background.response;

import java.io.Serializable;

public class LookupResponseCultures implements Serializable {

    public String Name;
    public String TwoLetterIsoLanguageCode;
    public String NativeName;
    public String TwoLetterIsoRegionCode;

    public LookupResponseCultures() {
    }

    /**
     * The parameters are name, native name, then a code stored in TwoLetterIsoRegionCode.
     * TwoLetterIsoLanguageCode stays null.
     */
    public LookupResponseCultures(String name, String nativename, String culture) {
        this.NativeName = nativename;
        this.Name = name;
        this.TwoLetterIsoRegionCode = culture;
    }

    public String getName() {
        return Name;
    }

    public String getTwoLetterIsoLanguageCode() {
        return TwoLetterIsoLanguageCode;
    }

    public String getNativeName() {
        return NativeName;
    }

    public String getTwoLetterIsoRegionCode() {
        return TwoLetterIsoRegionCode;
    }


    @Override
    public String toString() {
        // Returns null if NativeName was never set, for example after the no-arg constructor with
        // no later assignment.
        return NativeName;
    }
}
