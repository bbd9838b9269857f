/*
 * Log wrapper for the GM bridge: debug lines only while isDebug is set, errors always.
 */
package com.netease.unisdk.gmbridge5.log;

import android.util.Log;

public class NgLog {
    public static boolean isDebug;

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
