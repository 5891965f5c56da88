/*
 * Handles an activation link for an external user. execute sends the query and both password
 * fields to CachedData.activateExternalUserAccount, then toasts the response data. Failures are
 * not stored for retry.
 */
package com.syvoria.metlifeinfinitycore.cache;

import com.syvoria.android.ToastNotification;
import com.syvoria.metlifeinfinitycore.ActivityBase;

public class ActivateExternalUserEmailLinkData extends EmailLinkData {
    /**
     * Nothing here fills these fields, so set them before calling execute.
     */
    public String password;
    public String temporaryPassword;

    public ActivateExternalUserEmailLinkData(String query) {
        super(query);
    }

    @Override
    public EmailLinkAction execute() throws Exception {
        final String message =
                CachedData.activateExternalUserAccount(query, temporaryPassword, password).getData();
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
