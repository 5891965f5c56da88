// Stand-in for Google Analytics v2's EasyTracker, written from the app's calls: activity starts
// and stops are only logged; getTracker() always returns a logging Tracker.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {
    private static final String TAG = "GAStandIn";
    private static final EasyTracker sInstance = new EasyTracker();
    private static final Tracker sTracker = new Tracker("easy-tracker");

    public static EasyTracker getInstance() {
        return sInstance;
    }

    public static Tracker getTracker() {
        return sTracker;
    }

    public void setContext(Context context) {
    }

    public void activityStart(Activity activity) {
        Log.i(TAG, "activity start: " + activity.getClass().getName());
    }

    public void activityStop(Activity activity) {
        Log.i(TAG, "activity stop: " + activity.getClass().getName());
    }
}
