package com.syvoria.metlifeinfinitycore.common.interfaces;

/**
 * The instances of {@link IActivityTimer} are designed to ensure timely activation of specific actions.
 */
public interface IActivityTimer {

    /**
     * Adjust the time to activation of action
     *
     * @param milliseconds time in milliseconds to activate action event
     */
    void setDelay(long milliseconds);

    /**
     * Activate the automatic activation of action after the specified delay.
     *
     * @param enabled true if automatic activation of action is required
     */
    void setEnabled(boolean enabled);

    /**
     * Pause or resume the timer on a specific condition.
     *
     * @param paused true if action is required to be paused
     */
    void setPaused(boolean paused);

    /**
     * Restart the time till automatic activation of action.
     */
    void resetTimer();
}
