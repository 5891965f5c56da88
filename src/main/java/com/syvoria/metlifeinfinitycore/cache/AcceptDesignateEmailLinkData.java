/*
 * Handles an email link that accepts a designate invitation. execute sends the link's query
 * through CachedData.acceptDesignate and returns an action that shows the response data as a
 * toast. onException decides whether the link is kept in CachedData to run after login.
 */
package com.syvoria.metlifeinfinitycore.cache;

import com.syvoria.android.ToastNotification;
import com.syvoria.metlifeinfinitycore.ActivityBase;
import com.syvoria.metlifeinfinitycore.background.exception.AuthenticationException;
import com.syvoria.metlifeinfinitycore.background.exception.BadApiResponseException;
import com.syvoria.metlifeinfinitycore.background.response.AcceptDesignateResponse;

public class AcceptDesignateEmailLinkData extends EmailLinkData {
    public AcceptDesignateEmailLinkData(String query) {
        super(query);
    }

    @Override
    public EmailLinkAction execute() throws Exception {
        AcceptDesignateResponse response = CachedData.acceptDesignate(query);
        // Read before the action is built, so showing it needs no further call.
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
            // Only the first error in the response is checked. Codes 100 and 102 keep the link, as
            // does an authentication failure, and any other failure drops it.
            if (errorCode == 100 || errorCode == 102) {
                CachedData.cacheAfterLoginEmailLinkData(this);
            }
        } else if (e instanceof AuthenticationException) {
            CachedData.cacheAfterLoginEmailLinkData(this);
        }
    }
}
