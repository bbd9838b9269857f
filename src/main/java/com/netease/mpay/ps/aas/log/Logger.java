/*
 * Network-layer log: messages go out at debug level and exceptions as warnings with their stack
 * traces, under the tag mpay_aas_net.
 */
package com.netease.mpay.ps.aas.log;

import android.util.Log;

/**
 * The network layer's log.
 */
public class Logger {
    private static final String TAG = "mpay_aas_net";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logException(Exception e) {
        Log.w(TAG, "exception", e);
    }
}
