/*
 * Passes entity change messages through the app-local broadcast manager. send wraps an
 * EntityEventMessage in an intent with one fixed action under the extra key "message". Receivers
 * register with the filter from getIntentFilter, and getMessage reads that extra back.
 */
package com.syvoria.metlifeinfinitycore.broadcasts;

import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;

public class EntityBroadcaster {
    private static final String sAction = "com.syvoria.metlifeinfinitycore.entitybroadcast";

    /**
     * Built once and shared, so every receiver matches the action that send sets.
     */
    private static final IntentFilter sIntentFilter;
    static {
        sIntentFilter = new IntentFilter(sAction);
    }

    public static IntentFilter getIntentFilter() throws Exception {
        return sIntentFilter;
    }

    public static EntityEventMessage getMessage(Intent intent) {
        return (EntityEventMessage)intent.getSerializableExtra("message");
    }

    public static void send(EntityEventMessage message) {
        Intent intent = new Intent();
        intent.setAction(sAction);
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(MetlifeApplication.getInstance()).sendBroadcast(intent);
    }
}
