/*
 * Turns cached email-link entries into actions for the activity, one entry at a time or for every
 * entry queued for retry. Each entry runs in its own ActivityAsyncTask, so the progress dialog,
 * error toast and logging come from that base class.
 */
package com.syvoria.metlifeinfinitycore.background;

import com.syvoria.metlifeinfinitycore.ActivityBase;
import com.syvoria.metlifeinfinitycore.cache.CachedData;
import com.syvoria.metlifeinfinitycore.cache.EmailLinkAction;
import com.syvoria.metlifeinfinitycore.cache.EmailLinkData;

import java.util.Iterator;
import java.util.LinkedList;

public class EmailLinkRequestHandler {

    ActivityBase mActivity;

    public EmailLinkRequestHandler(ActivityBase activity) {
        mActivity = activity;
    }

    /**
     * A null entry is ignored; otherwise the entry's execute runs off the UI thread, and the
     * action it returns runs on the UI thread with the activity.
     */
    public void handle(final EmailLinkData emailLinkData) {
        if (emailLinkData != null) {
            new ActivityAsyncTask<Void, Void, EmailLinkAction>(mActivity) {
                @Override
                protected EmailLinkAction doInBackground(Void aVoid) throws Exception {
                    return emailLinkData.execute();
                }

                @Override
                protected void onPostExecute(EmailLinkAction emailLinkAction) {
                    super.onPostExecute(emailLinkAction);
                    emailLinkAction.execute(mActivity);
                }

                @Override
                protected void onException(Exception ex) {
                    // The base hides the dialog and shows the toast first, and then the entry
                    // itself is told of the failure.
                    super.onException(ex);
                    emailLinkData.onException(ex);
                }
            }.execute();
        }
    }

    public void handleRetries() {
        LinkedList<EmailLinkData> retries = CachedData.getCachedEmailLinkDataForRetry();
        for (Iterator<EmailLinkData> it = retries.iterator(); it.hasNext();) {
            EmailLinkData retry = it.next();
            // Each entry is removed from the retry list before it is handled, so it is taken out
            // of that list even if its task later fails.
            it.remove();
            handle(retry);
        }
    }

}
