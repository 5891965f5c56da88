/*
 * Keeps app preferences in Android SharedPreferences at two levels. Static members track the
 * logged-in user id in memory. They also store the Facebook access token in one shared file and
 * cache it once it has been set. Each Settings instance fixes a user id when it is built and loads
 * that user's values from that user's own file. Getters read that in-memory copy, every setter
 * rewrites the whole set for the fixed id, and copyTo writes the same set under another id.
 */
package com.syvoria.metlifeinfinitycore.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.common.interfaces.UserSpecificSettings;

public class Settings {
    /**
     * Preferences file for values shared by all users; renaming it or the key strings below loses
     * values already stored under the old names.
     */
    public static final String KEY_PREFERENCES_NAME = "SharedSettings";
    /**
     * Prefix joined with a user id to name each user's own file, so id "42" uses
     * "UserSpecific-42"; a null id gives "UserSpecific-null".
     */
    public static final String KEY_PREFERENCES_USER_SPECIFIC = "UserSpecific-";

    public static final String KEY_PROPERTY_FACEBOOK_ACCESS_TOKEN = "Fat";
    private static final String KEY_PROPERTY_CONFIRM_DELETES = "ConfirmDeletes";
    private static final String KEY_PROPERTY_SHOW_EDIT_COLLECTION_HINT = "ShowEditCollectionHint";
    private static final String KEY_PROPERTY_SHOW_EDIT_DESIGNATE_HINT = "ShowEditDesignateHint";
    private static final String KEY_PROPERTY_SHOW_EDIT_ASSET_HINT = "ShowEditAssetHint";
    private static final String KEY_PROPERTY_LOGOUT_PERIOD = "LogoutPeriodId";
    /**
     * Static, set by userLoggedIn(). Each instance keeps its own user id for loading and saving.
     */
    private static String _id;
    private static String _facebookAccessToken;

    public static void userLoggedIn(String id) {
        _id = id;
    }

    public static String getLoggedUserId() {
        return _id;
    }

    public static boolean isUserLoggedIn() {
        // Both null and empty ids count as logged out.
        return _id != null && _id.length() > 0;
    }

    public static String getFacebookAccessToken(Context context) {
        // Until setFacebookAccessToken runs, each call reads the stored token again without
        // caching it, and returns null if none was stored.
        if (_facebookAccessToken == null) {
            SharedPreferences settings = context.getSharedPreferences(KEY_PREFERENCES_NAME, 0);
            return settings.getString(KEY_PROPERTY_FACEBOOK_ACCESS_TOKEN, null);
        } else {
            return _facebookAccessToken;
        }
    }

    public static void setFacebookAccessToken(Context context, String facebookAccessToken) {
        SharedPreferences settings = context.getSharedPreferences(KEY_PREFERENCES_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_PROPERTY_FACEBOOK_ACCESS_TOKEN, facebookAccessToken);
        editor.commit();
        // The cache is updated only after commit has written the value; setting null empties the
        // cache, so later reads fall back to the file.
        _facebookAccessToken = facebookAccessToken;
    }

    public boolean getConfirmDeletes() {
        return _userSpecific.confirmDeletes;
    }

    public void setConfirmDeletes(boolean value) {
        _userSpecific.confirmDeletes = value;
        // Saves under the id fixed at construction, not the currently logged-in id, so after
        // another login an older instance still writes to its original user's file.
        saveUserSpecificSettings(_userId);
    }

    public boolean getShowEditAssetHint() {
        return _userSpecific.showEditAssetHint;
    }

    public void setShowEditAssetHint(boolean value) {
        _userSpecific.showEditAssetHint = value;
        saveUserSpecificSettings(_userId);
    }

    public boolean getShowEditCollectionHint() {
        return _userSpecific.showEditCollectionHint;
    }

    public void setShowEditCollectionHint(boolean value) {
        _userSpecific.showEditCollectionHint = value;
        saveUserSpecificSettings(_userId);
    }

    public boolean getShowEditDesignateHint() {
        return _userSpecific.showEditDesignateHint;
    }

    public void setShowEditDesignateHint(boolean value) {
        _userSpecific.showEditDesignateHint = value;
        saveUserSpecificSettings(_userId);
    }


    private UserSpecificSettings _userSpecific;
    private String _userId;

    public Settings() {
        // Takes the logged-in user's id and loads that user's file.
        _userId = getLoggedUserId();
        _userSpecific = loadUserSpecificSettings(_userId);
    }

    public Settings(String userId) {
        _userId = userId;
        _userSpecific = loadUserSpecificSettings(userId);
    }

    private UserSpecificSettings loadUserSpecificSettings(String userId) {
        // The file name is rebuilt from the id on each load and save; mode 0 keeps the file
        // private to the app.
        SharedPreferences settings = MetlifeApplication.getInstance().getSharedPreferences(KEY_PREFERENCES_USER_SPECIFIC + userId, 0);

        UserSpecificSettings result = new UserSpecificSettings();
        // Missing keys default to true for all four flags and 0 for the logout period id, so a
        // user with no stored file starts with every flag on.
        result.confirmDeletes = settings.getBoolean(KEY_PROPERTY_CONFIRM_DELETES, true);
        result.showEditDesignateHint = settings.getBoolean(KEY_PROPERTY_SHOW_EDIT_DESIGNATE_HINT, true);
        result.showEditCollectionHint = settings.getBoolean(KEY_PROPERTY_SHOW_EDIT_COLLECTION_HINT, true);
        result.showEditAssetHint = settings.getBoolean(KEY_PROPERTY_SHOW_EDIT_ASSET_HINT, true);
        result.logoutPeriodId = settings.getInt(KEY_PROPERTY_LOGOUT_PERIOD, 0);
        return result;
    }

    private void saveUserSpecificSettings(String userId) {
        SharedPreferences settings = MetlifeApplication.getInstance().getSharedPreferences(KEY_PREFERENCES_USER_SPECIFIC + userId, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_PROPERTY_CONFIRM_DELETES, _userSpecific.confirmDeletes);
        editor.putBoolean(KEY_PROPERTY_SHOW_EDIT_COLLECTION_HINT, _userSpecific.showEditCollectionHint);
        editor.putBoolean(KEY_PROPERTY_SHOW_EDIT_ASSET_HINT, _userSpecific.showEditAssetHint);
        editor.putBoolean(KEY_PROPERTY_SHOW_EDIT_DESIGNATE_HINT, _userSpecific.showEditDesignateHint);
        editor.putInt(KEY_PROPERTY_LOGOUT_PERIOD, _userSpecific.logoutPeriodId);
        // commit writes synchronously, so the file is updated before the setter returns.
        editor.commit();
    }

    public int getLogoutPeriodId() {
        return _userSpecific.logoutPeriodId;
    }

    public void setLogoutPeriodId(int value) {
        _userSpecific.logoutPeriodId = value;
        saveUserSpecificSettings(_userId);
    }

    public void copyTo(String userId) {
        // Writes this instance's current values, not the target user's, into the target user's
        // file, replacing what that file held for these keys.
        saveUserSpecificSettings(userId);
    }
}
