/*
 * Runs an inactivity timer. The constructor starts a background thread that wakes once a second.
 * While the timer is enabled and not paused, the thread compares the time since the last
 * resetTimer call with the delay. Once the delay has passed, it asks the application instance to
 * create a logout intent and marks the session as elapsed. A later setPaused(false) sees that mark
 * and, if the timer is still enabled, opens the relogin screen through forceLogin. The fields are
 * volatile because the watcher thread and callers on other threads share them.
 */
package com.syvoria.metlifeinfinitycore.common;

import android.content.Intent;

import com.google.inject.Singleton;
import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.SplashActivity;
import com.syvoria.metlifeinfinitycore.common.interfaces.IActivityTimer;

import java.util.Date;

@Singleton
public class ActivityTimer implements IActivityTimer
{

    volatile long _delay;
    volatile boolean _enabled;
    volatile boolean _paused;
    volatile boolean _sessionElapsedInBackground;

    /**
     * Default inactivity limit: 30000 ms, which is 30 seconds.
     */
    private long INITIAL_DELAY_IN_MS = 30000;

    public ActivityTimer()
    {
        setDelay(INITIAL_DELAY_IN_MS);
        // Stamps a start time before the thread starts, so the watcher's first comparison has a
        // timestamp to read.
        resetTimer();
        Runnable watchingWorker = new Runnable() {
            public void run() {
                while (true)
                {
                    // One-second polling. With the 30000 ms delay, a timeout is noticed between 30
                    // and 31 seconds after the last reset.
                    sleep(1000);
                    if (!_enabled || _paused)
                        continue;

                    AutoTagLogger.v("_Timer_ time left:"+ _delay +"  "+ (new Date().getTime() - _recentUserInteraction.getTime()));
                    // see if it's time to run
                    if ( (new Date().getTime() - _recentUserInteraction.getTime()) >= _delay)
                    {
                        MetlifeApplication.getInstance().createLogoutIntent();
                        // Remembered so that the next resume through setPaused(false) forces a
                        // login.
                        _sessionElapsedInBackground = true;
                    }
                }
            }

            private void sleep(long i) {
                try {
                    Thread.sleep(i);
                }
                catch (InterruptedException e)
                {
                    AutoTagLogger.e(e);
                }
            }
        };
        Thread watchingThread = new Thread(watchingWorker);
        watchingThread.start();

    }

    Date _recentUserInteraction;
    @Override
    public void setPaused(boolean paused)
    {
        // Checked before _paused changes, and only when resuming. A pause, a disabled timer, or an
        // unexpired session does nothing here.
        if (!paused && _enabled && _sessionElapsedInBackground)
            forceLogin();

        _paused = paused;
    }

    final void forceLogin()
    {
        // Clearing the flag and disabling the timer stops the watcher's checks until
        // setEnabled(true) is called again.
        _sessionElapsedInBackground = false;
        _enabled = false;
        final Intent reloginIntent = SplashActivity.createReloginIntent(MetlifeApplication.getInstance());
        MetlifeApplication.getInstance().startActivity(reloginIntent);
        
    }
    @Override
    public void setEnabled(boolean enabled)
    {
        _enabled = enabled;
        // Enabling or disabling both restart the countdown from now.
        resetTimer();
    }
    @Override
    public void resetTimer()
    {
        _recentUserInteraction = new Date();
    }
    @Override
    public void setDelay(long delay)
    {
        _delay = delay;
    }

}
