/*
 * Each method has a fixed level and nothing is filtered here, so every call reaches logcat
 * whatever the build type. logArgs and logValues are aliases that both go through logDebug.
 */
package com.netease.mpay.ps.aas.util;

import android.util.Log;

import java.util.Arrays;

/**
 * The SDK's engine-side log: every line goes to logcat under one tag; arguments are appended in
 * their string form.
 */
public class Logger {
    private static final String TAG = "mpay_aas";

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logInfo(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logDebug(String msg, Object... args) {
        // deepToString also expands nested arrays: logDebug("x", 1, new int[]{2}) logs "x [1,
        // [2]]", and with no args the message is logged unchanged.
        Log.d(TAG, msg + (args.length == 0 ? "" : " " + Arrays.deepToString(args)));
    }

    public static void logArgs(String msg, Object... args) {
        logDebug(msg, args);
    }

    public static void logValues(String msg, Object... values) {
        logDebug(msg, values);
    }

    public static void logException(Throwable e) {
        Log.w(TAG, "exception", e);
    }

    public static void logError(Throwable e) {
        Log.e(TAG, "error", e);
    }

    public static void logTime(String msg, long time) {
        Log.d(TAG, msg + ": " + time);
    }
}
