/*
 * Gives the app one shared thread pool and a helper that runs AsyncTasks on it; the pool is built
 * on first use, and older Android levels fall back to AsyncTask's own execute.
 */
package com.syvoria.metlifeinfinitycore.background.executor;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Shared thread pool for running background tasks.
 */
public class InfinityExecutor  {

    /**
     * The JVM builds INSTANCE only when getExecutor first touches this holder, and it does so once
     * per class load.
     */
    private static class SingletonHolder {
        private final static InfinityExecutor INSTANCE = new InfinityExecutor();
    }

    public static ThreadPoolExecutor getExecutor() {
        return SingletonHolder.INSTANCE.getLocalExecutor();
    }

    public ThreadPoolExecutor mExecutor;

    public ThreadPoolExecutor getLocalExecutor() {
        // Lazy initialization so that it's not created until actually used.
        if (mExecutor == null) {
            mExecutor = new InfinityExecutorService();
        }
        return mExecutor;
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("unchecked")
    public static <T> void executeAsyncTask(AsyncTask<T, ?, ?> task, T... params) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
            task.executeOnExecutor(getExecutor(), params);
        } else {
            task.execute(params);
        }
    }
}
