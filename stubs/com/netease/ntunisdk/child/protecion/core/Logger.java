package com.netease.ntunisdk.child.protecion.core;

import android.util.Log;

/** Replacement for the child-protection module (not here): its log, on only in debug. */
public class Logger {
    private static boolean sDebug;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void d(String msg) {
        if (sDebug) {
            Log.d("ChildProtection", msg);
        }
    }
}
