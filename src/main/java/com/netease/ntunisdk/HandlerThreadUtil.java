package com.netease.ntunisdk;

import android.os.HandlerThread;

/**
 * The plug-ins' one background thread with a looper, started on first use and again if it ended.
 */
public class HandlerThreadUtil {
    private static HandlerThread sWorkerThread;

    public static synchronized HandlerThread getWorkerThread() {
        // A thread that has ended is replaced by a new one with the same name. The lock keeps two
        // callers from both starting one.
        if (sWorkerThread == null || !sWorkerThread.isAlive()) {
            sWorkerThread = new HandlerThread("unisdk-worker");
            sWorkerThread.start();
        }
        return sWorkerThread;
    }
}
