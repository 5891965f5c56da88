/*
 * Reacts to a locale-change broadcast by raising two flags in the injected locale helper. Later
 * code reads those flags to reload localized data. No refresh is done here.
 */
package com.syvoria.metlifeinfinitycore.receivers;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.syvoria.utilities.ILocaleUtil;

import roboguice.receiver.RoboBroadcastReceiver;

public class LocaleChangedReceiver extends RoboBroadcastReceiver {
    @Inject
    protected ILocaleUtil mLocaleUtil;

    @Override
    protected void handleReceive(final Context context, final Intent intent) {
        super.handleReceive(context, intent);
        // RoboGuice injects mLocaleUtil before handleReceive runs, so it is set here.
        mLocaleUtil.setLocaleChangedFlag(true);
        mLocaleUtil.setRefreshDatabaseFlag(true);
    }
}
