/*
 * Plain mutable holder of one user's preference flags and logout period id, filled and written
 * back by Settings.
 */
package com.syvoria.metlifeinfinitycore.common.interfaces;

public class UserSpecificSettings {
    public boolean confirmDeletes;
    public boolean warnBeforeReleasingCollection = true;
    public boolean showEditDesignateHint = true;
    public boolean showEditCollectionHint = true;
    public boolean showEditAssetHint = true;
    public int logoutPeriodId;
}
