// Stand-in for Google Analytics v2's Tracker, written from the app's calls: nothing is sent,
// events and exceptions are only logged.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
    private static final String TAG = "GAStandIn";
    private final String mTrackingId;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void sendEvent(String category, String action, String label, Long value) {
        Log.i(TAG, mTrackingId + " event: " + category + " / " + action + " / " + label + " / " + value);
    }

    public void sendException(String description, Throwable throwable, boolean fatal) {
        Log.i(TAG, mTrackingId + " exception (fatal=" + fatal + "): " + description, throwable);
    }
}
