package com.syvoria.metlifeinfinitycore.common.interfaces;

/**
 * This interface allows specific Android activity life cycle listener.
 * The object will immediately get notifications of Android activity events.
 */
public interface ILifeCycleAware {
    /**
     * Notification to handle Android onStart state
     */
    void onStart();

    /**
     * Notification to handle Android onResume state
     */
    void onResume();

    /**
     * Notification to handle Android onPause state
     */
    void onPause();

    /**
     * Notification to handle Android onStop state
     */
    void onStop();

    /**
     * Notification to handle the finish of the activity
     */
    void onFinish();
}
