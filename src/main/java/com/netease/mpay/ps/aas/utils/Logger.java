/*
 * debuggable starts false, so info and debug stay silent until init reads FLAG_DEBUGGABLE from the
 * activity's application info; print and error never check it.
 */
package com.netease.mpay.ps.aas.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * The SDK's facade log: print always shows, info and debug only in a debuggable app.
 */
public class Logger {
    private static final String TAG = "mpay_aas";
    private static boolean debuggable;

    public static void init(Activity activity) {
        // Only the application's debuggable flag counts; calling init again reads it again.
        debuggable = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void print(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        if (debuggable) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void debug(String msg) {
        if (debuggable) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void error(Throwable e) {
        Log.e(TAG, "error", e);
    }
}
