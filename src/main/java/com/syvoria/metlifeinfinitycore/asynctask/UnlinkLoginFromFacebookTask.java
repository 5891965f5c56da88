/*
 * Unlinks the account from Facebook in the background using the supplied new password, then runs
 * the post-UI Runnable on success. The failure callback is null, so errors get only the base
 * exception handling.
 */
package com.syvoria.metlifeinfinitycore.asynctask;

import com.syvoria.metlifeinfinitycore.ActivityBase;
import com.syvoria.metlifeinfinitycore.cache.CachedData;

public class UnlinkLoginFromFacebookTask extends UIActionOnPostAsyncTask
{
    private String mNewPassword;

    public UnlinkLoginFromFacebookTask(ActivityBase activity, String newPassword, Runnable postUIOperation)
    {
        super(activity, postUIOperation, null);
        mNewPassword = newPassword;
    }

    @Override
    protected Void doInBackground(Void aVoid) throws Exception {
        CachedData.unlinkUserFromFacebook(mNewPassword);
        return null;
    }
}
