/*
 * Settings record of two period ids and a logout period value, all ints.
 */
package com.syvoria.metlifeinfinitycore.background.response;

@SuppressWarnings("unused")
public class UserSettingsResponseGetData {
    public int InactivityPeriodId;
    public int LogoutPeriodId;
    public int LogoutPeriodValue;
}
