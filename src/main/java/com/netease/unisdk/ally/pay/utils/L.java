/*
 * Debug-gated logging: d and e write nothing until setDebug(true) is called, and each tag gets the
 * prefix "ally#pay ". Messages are formatted only when arguments are given, so d("Pay", "%d done",
 * 3) logs "3 done" under the tag "ally#pay Pay", while a lone "%" with no arguments passes
 * unchanged.
 */
package com.netease.unisdk.ally.pay.utils;

import android.util.Log;

public class L {
    private static boolean isDebug;
    private static final String LOG_TAG = "ally#pay ";

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    public static void d(String tag, String msg, Object... args) {
        if (isDebug) {
            Log.d(LOG_TAG + tag, createMsg(msg, args));
        }
    }

    public static void e(String tag, String msg, Object... args) {
        if (isDebug) {
            Log.e(LOG_TAG + tag, createMsg(msg, args));
        }
    }

    private static String createMsg(String msg, Object... args) {
        String result = msg;
        if (args.length != 0) {
            result = String.format(msg, args);
        }

        return result;
    }
}
