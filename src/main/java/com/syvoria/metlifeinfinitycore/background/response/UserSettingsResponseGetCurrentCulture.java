/*
 * Current culture record: a name plus two-letter language and region code strings.
 */
package com.syvoria.metlifeinfinitycore.background.response;

@SuppressWarnings("unused")
public class UserSettingsResponseGetCurrentCulture {
    public String Name;
    public String TwoLetterIsoLanguageCode;
    public String TwoLetterIsoRegionCode;
}
