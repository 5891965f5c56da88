/*
 * Handles a password-reset email link: execute sends the reset request with the link's query and
 * newPassword right away, then returns an action that shows a toast reporting the outcome.
 * newPassword must be set before execute is called.
 */
package com.syvoria.metlifeinfinitycore.cache;

import com.syvoria.android.ToastNotification;
import com.syvoria.metlifeinfinitycore.ActivityBase;
import com.syvoria.metlifeinfinitycore.background.response.ResetPasswordResponse;

public class ResetPasswordEmailLinkData extends EmailLinkData {
    public String newPassword;

    public ResetPasswordEmailLinkData(String query) {
        super(query);
    }

    @Override
    public EmailLinkAction execute() throws Exception {
        // The request runs inside execute, not in the returned action, so any exception it throws
        // comes out of execute itself.
        final ResetPasswordResponse response = CachedData.resetPassword(query, newPassword);
        return new EmailLinkAction() {
            @Override
            public void execute(ActivityBase activity) {
                String message;
                if (response.Success) {
                    message = "Password has been changed.";
                } else {
                    message = "Password has not been changed.";
                }
                ToastNotification.showNotification(message);
            }
        };
    }

    @Override
    public void onException(Exception ex) {

    }
}
