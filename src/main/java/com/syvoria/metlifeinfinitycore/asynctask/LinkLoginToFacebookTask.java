/*
 * Links the logged-in account to the given Facebook token in the background;
 * UIActionOnPostAsyncTask posts the success and failure callbacks to the UI thread.
 */
package com.syvoria.metlifeinfinitycore.asynctask;

import com.syvoria.metlifeinfinitycore.ActivityBase;
import com.syvoria.metlifeinfinitycore.cache.CachedData;

public class LinkLoginToFacebookTask extends UIActionOnPostAsyncTask
{
    private String mFacebookToken;

    public LinkLoginToFacebookTask(ActivityBase context, String facebookToken, Runnable onSuccess, Runnable onFailure)
    {
        super(context, onSuccess, onFailure);
        mFacebookToken = facebookToken;
    }

    @Override
    protected Void doInBackground(Void aVoid) throws Exception {
        CachedData.linkUserToFacebook(mFacebookToken);
        return null;
    }
}
