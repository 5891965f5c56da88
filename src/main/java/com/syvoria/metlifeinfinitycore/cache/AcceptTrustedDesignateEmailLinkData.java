/*
 * Handles an email link that accepts a trusted-designate invitation. execute sends the query
 * through CachedData.acceptTrustedDesignate and returns an action that toasts the response data.
 * If it fails, onException may store the link with CachedData for a later retry.
 */
package com.syvoria.metlifeinfinitycore.cache;

import com.syvoria.android.ToastNotification;
import com.syvoria.metlifeinfinitycore.ActivityBase;
import com.syvoria.metlifeinfinitycore.background.exception.AuthenticationException;
import com.syvoria.metlifeinfinitycore.background.exception.BadApiResponseException;
import com.syvoria.metlifeinfinitycore.background.response.AcceptTrustedDesignateResponse;

public class AcceptTrustedDesignateEmailLinkData extends EmailLinkData {
    public AcceptTrustedDesignateEmailLinkData(String query) {
        super(query);
    }

    @Override
    public EmailLinkAction execute() throws Exception {
        AcceptTrustedDesignateResponse response = CachedData.acceptTrustedDesignate(query);
        final String message = response.getData();
        return new EmailLinkAction() {
            @Override
            public void execute(ActivityBase activity) {
                ToastNotification.showNotification(message);
            }
        };
    }

    @Override
    public void onException(Exception e) {
        if (e instanceof BadApiResponseException) {
            int errorCode = ((BadApiResponseException) e).response.Errors.get(0).ErrorCode;
            // Only the first error is checked. Codes 100 and 102, or an authentication failure,
            // store the link for retry, and anything else drops it.
            if (errorCode == 100 || errorCode == 102) {
                CachedData.cacheEmailLinkDataForRetry(this);
            }
        } else if (e instanceof AuthenticationException) {
            CachedData.cacheEmailLinkDataForRetry(this);
        }
    }
}
