/*
 * Handles an email link that opens a shared collection. execute builds an action that, when run
 * against an activity, opens the collection if a user is logged in, or otherwise stores this link
 * data so it can be retried later. onException takes no action.
 */
package com.syvoria.metlifeinfinitycore.cache;

import android.content.Intent;

import com.syvoria.metlifeinfinitycore.ActivityBase;
import com.syvoria.metlifeinfinitycore.ViewCollectionActivity;
import com.syvoria.metlifeinfinitycore.common.Settings;

public class OpenSharedCollectionEmailLinkData extends EmailLinkData {
    public OpenSharedCollectionEmailLinkData(String query) {
        super(query);
    }

    @Override
    public void onException(Exception ex) {

    }

    @Override
    public EmailLinkAction execute() throws Exception {

        return new EmailLinkAction() {
            @Override
            public void execute(ActivityBase activity) {
                String loggedUserId = Settings.getLoggedUserId();
                if(loggedUserId != null && !loggedUserId.equals("")){
                    // The collection id is the text between the first "=" and any second one in
                    // the query, e.g. "collectionId=17" gives 17.
                    long collectionId = Long.valueOf(query.split("=")[1]);
                    Intent intent = ViewCollectionActivity.createOpeningSharedCollecionIntent(activity, collectionId, true);
                    activity.startActivity(intent);
                }else{
                    // Without a logged-in user, this same instance is handed to CachedData so the
                    // link can be run again later.
                    CachedData.cacheEmailLinkDataForRetry(OpenSharedCollectionEmailLinkData.this);
                }
            }
        };
    }
}
