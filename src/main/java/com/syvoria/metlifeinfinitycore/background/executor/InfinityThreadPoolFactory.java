package com.syvoria.metlifeinfinitycore.background.executor;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates the pool's threads: named "Infinity-pool-N", daemon (they never keep the process alive)
 * and at background priority.
 */
public class InfinityThreadPoolFactory implements ThreadFactory {

    private final AtomicInteger mThreadNumber = new AtomicInteger(1);

    @Override
    public Thread newThread(final Runnable runnable) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                runnable.run();
            }
        }, "Infinity-pool-" + mThreadNumber.getAndIncrement());
        thread.setDaemon(true);
        return thread;
    }
}
