/*
 * Handles an account-activation email link. execute posts the link's query through
 * CachedData.activateAccountPost and returns an action that shows the response data as a toast.
 * Failures are dropped rather than stored for retry.
 */
package com.syvoria.metlifeinfinitycore.cache;

import com.syvoria.android.ToastNotification;
import com.syvoria.metlifeinfinitycore.ActivityBase;

public class ActivateEmailLinkData extends EmailLinkData {
    public ActivateEmailLinkData(String query) {
        super(query);
    }

    @Override
    public EmailLinkAction execute() throws Exception {
        final String message = CachedData.activateAccountPost(query).getData();
        return new EmailLinkAction() {
            @Override
            public void execute(ActivityBase activity) {
                ToastNotification.showNotification(message);
            }
        };
    }

    @Override
    public void onException(Exception e) {
        // do not cache it for retry in this case
    }
}
