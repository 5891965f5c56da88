/*
 * Runs the one cached sharing-content request in the background and then applies the resulting
 * action to the activity. It works like the email-link handler, except that at most one item is
 * queued instead of a list.
 */
package com.syvoria.metlifeinfinitycore.background;

import com.syvoria.metlifeinfinitycore.ActivityBase;
import com.syvoria.metlifeinfinitycore.cache.CachedData;
import com.syvoria.metlifeinfinitycore.cache.EmailLinkAction;
import com.syvoria.metlifeinfinitycore.cache.SharingContentLinkData;

public class SharingContentRequestHandler {
    ActivityBase mActivity;

    public SharingContentRequestHandler(ActivityBase activity) {
        mActivity = activity;
    }

    public void handle(final SharingContentLinkData assets) {
        if (assets != null) {
            new ActivityAsyncTask<Void, Void, EmailLinkAction>(mActivity) {
                @Override
                protected EmailLinkAction doInBackground(Void aVoid) throws Exception {
                    return assets.execute();
                }

                @Override
                protected void onPostExecute(EmailLinkAction emailLinkAction) {
                    super.onPostExecute(emailLinkAction);
                    emailLinkAction.execute(mActivity);
                }

                @Override
                protected void onException(Exception ex) {
                    super.onException(ex);
                    assets.onException(ex);
                }
            }.execute();
        }
    }

    /**
     * The queue counts as empty when the cache returns null for the pending sharing content.
     */
    public boolean isQueueEmpty() {
        return CachedData.getCachedSharingContent() == null;
    }

    public void handleRetries() {
        SharingContentLinkData retry = CachedData.getCachedSharingContent();
        // The item is cleared from the cache before its task starts; when nothing was cached,
        // handle receives null and does nothing.
        CachedData.cleanSharingContent();
        handle(retry);
    }
}
