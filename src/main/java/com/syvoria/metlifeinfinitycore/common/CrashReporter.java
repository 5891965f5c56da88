/*
 * Replaces the process-wide uncaught exception handler. When a crash happens, it records a flag in
 * the default shared preferences, logs the error, sends it to Google Analytics, opens
 * CrashReportDialog and then ends the process. init must be called with the Application. The
 * constructor keeps the handler installed before it and calls that handler if any step of the
 * crash handling throws. Activity lifecycle callbacks remember the most recently created activity
 * so it can be finished before the process is killed.
 */
package com.syvoria.metlifeinfinitycore.common;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.syvoria.metlifeinfinitycore.CrashReportDialog;

/**
 * Class for redirecting last exceptions
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler mDefaultHandler;
    private Application mContext;
    /**
     * Most recently created activity other than CrashReportDialog; endApplication finishes it and
     * then clears the field.
     */
    private Activity lastActivityCreated;

    /**
     * Installs the crash reporter as the default uncaught exception handler.
     *
     */
    public static void init(Application application) {
        new CrashReporter(application);
    }

    CrashReporter(Application appContext) {
        this.mContext = appContext;
        // Read before this object replaces it, so the catch block in uncaughtException can still
        // delegate to the earlier handler.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Make CrashReporter the exception handler.
        Thread.setDefaultUncaughtExceptionHandler(this);

        appContext.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                // The crash dialog is excluded, so this field only refers to the app's other
                // activities.
                if (!(activity instanceof CrashReportDialog)) {
                    lastActivityCreated = activity;
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            if (throwable == null) {
                // A null throwable is replaced with a placeholder exception so logging and
                // reporting still receive an object.
                throwable = new Exception("Report requested by developer");
            }

            // commit writes synchronously, so the AppCrash flag is stored before the process is
            // killed a few steps later.
            PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("AppCrash", true).commit();


            AutoTagLogger.e(throwable);
            EasyTracker.getTracker().sendException(thread.getName(), throwable, true);

            handleException();
            endApplication();
        } catch (Throwable e) {
            // Reached only when the crash handling itself throws; with no earlier handler the
            // crash goes no further.
            if (mDefaultHandler != null) {
                AutoTagLogger.d("Call default uncaught handler");
                mDefaultHandler.uncaughtException(thread, throwable);
            }
        }
    }

    /**
     * Handles the caught exception.<br/>
     */
    private void handleException() {
        final Intent crashDialogIntent = new Intent(mContext, CrashReportDialog.class);
        // The context is the Application, not an activity, so NEW_TASK is required to start an
        // activity from it.
        crashDialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(crashDialogIntent);
    }

    /**
     * Shut the application down.
     */
    private void endApplication() {
        if (null != lastActivityCreated) {
            AutoTagLogger.d("Finishing the last Activity prior to killing the Process");
            lastActivityCreated.finish();
            lastActivityCreated = null;
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }
}
