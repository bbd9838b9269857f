/*
 * Holds one shared thread pool, created by init and dropped by shutdown, plus a main-looper
 * handler for posting work back to the UI thread.
 */
package com.netease.unisdk.gmbridge5.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The GM bridge's background pool and a way back to the UI thread. After shutdown, a new init
 * makes a new pool.
 */
public class TaskExecutor {
    private static ThreadPoolExecutor sExecutor;
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized void init(int coreSize, int maxSize, long keepAliveSeconds) {
        // A live pool is kept, so a repeated init ignores new sizes.
        if (sExecutor == null || sExecutor.isShutdown()) {
            // With an unbounded queue, the pool does not grow past coreSize threads.
            sExecutor = new ThreadPoolExecutor(coreSize, maxSize, keepAliveSeconds, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        }
    }

    public static synchronized void executeTask(Runnable task) {
        if (sExecutor != null) {
            // Tasks given before init or after shutdown are dropped.
            sExecutor.execute(task);
        }
    }

    public static void runTaskOnUiThread(Runnable task) {
        // On the main thread, the task runs at once instead of being posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            sMainHandler.post(task);
        }
    }

    public static synchronized void shutdown() {
        if (sExecutor != null) {
            // Tasks already queued still run.
            sExecutor.shutdown();
            sExecutor = null;
        }
    }
}
