/*
 * Handles shared content meant to open the asset editor. execute does no work itself; the returned
 * action checks for a logged-in user when it runs. With a user, it starts EditAssetActivity with
 * this content as a new asset load, and otherwise it stores the content in CachedData.
 */
package com.syvoria.metlifeinfinitycore.cache;

import android.content.Intent;

import com.syvoria.metlifeinfinitycore.ActivityBase;
import com.syvoria.metlifeinfinitycore.EditAssetActivity;
import com.syvoria.metlifeinfinitycore.common.Settings;
import com.syvoria.metlifeinfinitycore.enums.AssetLoadMode;

public class EditAssetSharingContentLinkData extends SharingContentLinkData {
    @Override
    public EmailLinkAction execute() throws Exception {
        return new EmailLinkAction() {
            @Override
            public void execute(final ActivityBase activity) {
                String login = Settings.getLoggedUserId();
                // A null or empty logged user id counts as logged out, so the content is cached
                // instead of opened.
                if (login == null || login.equals("")) {
                    CachedData.cacheSharingContent(EditAssetSharingContentLinkData.this);
                } else {
                    Intent intent = EditAssetActivity.createSharingIntent(activity, AssetLoadMode.NewAssetLoad, EditAssetSharingContentLinkData.this, -1L);
                    activity.startActivity(intent);
                }
            }
        };
    }

    @Override
    public void onException(Exception e) {
    }
}
