package com.netease.mpay.ps.aas.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The SDK's background pool for work that must not block the caller (DNS look-ups).
 */
public class ThreadPools {
    /**
     * Idle threads are reused, and a new thread is made whenever all are busy.
     */
    private static final Executor executor = Executors.newCachedThreadPool();

    public static Executor getExecutor() {
        return executor;
    }
}
