package com.syvoria.utilities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.NavUtils;

/**
 * Starts and leaves screens. Callers build the intents themselves, so nothing here adds extras.
 */
public final class NavigationUtil {

    private NavigationUtil() {
    }

    /**
     * Only finishes the activity; a result set just before (returnToCallingActivity) is kept.
     */
    public static void navigateBack(Activity activity) {
        activity.finish();
    }

    public static void navigateToActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    public static void navigateToActivity(Activity activity, Class<? extends Activity> activityClass) {
        navigateToActivity(activity, new Intent(activity, activityClass));
    }

    public static void navigateToActivity(Activity activity, Class<? extends Activity> activityClass, int flags) {
        Intent intent = new Intent(activity, activityClass);
        intent.setFlags(flags);
        navigateToActivity(activity, intent);
    }

    /**
     * Started from the activity, not from a fragment, so the host's onActivityResult gets the
     * request code unchanged.
     */
    public static void navigateToActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Goes back to the screen of upIntent, finishing the screens above it.
     */
    public static void navigateUpTo(Activity activity, Intent upIntent) {
        NavUtils.navigateUpTo(activity, upIntent);
    }
}
