// Stand-in for Google Analytics v2's GoogleAnalytics, written from the app's calls: hands out
// one logging Tracker per tracking id.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {
    private static final GoogleAnalytics sInstance = new GoogleAnalytics();
    private final Map<String, Tracker> mTrackers = new HashMap<>();

    public static GoogleAnalytics getInstance(Context context) {
        return sInstance;
    }

    public synchronized Tracker getTracker(String trackingId) {
        Tracker tracker = mTrackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(trackingId);
            mTrackers.put(trackingId, tracker);
        }
        return tracker;
    }
}
