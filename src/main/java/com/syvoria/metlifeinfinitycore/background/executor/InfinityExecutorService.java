package com.syvoria.metlifeinfinitycore.background.executor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread pool sized by the number of available processors, growing up to four times that.
 */
public class InfinityExecutorService extends ThreadPoolExecutor {

    /**
     * Read once when the class loads; for example, 4 processors gives 4 core threads and a maximum
     * of 16.
     */
    private static final int DEFAULT_THREAD_COUNT = Runtime.getRuntime().availableProcessors();
    private final static int MAX_THREAD_COUNT = DEFAULT_THREAD_COUNT * 4;

    InfinityExecutorService() {
        super(DEFAULT_THREAD_COUNT, MAX_THREAD_COUNT, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new InfinityThreadPoolFactory());
    }
}
