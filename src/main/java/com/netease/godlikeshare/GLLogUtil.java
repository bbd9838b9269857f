/*
 * Tag-prefixed logcat helpers that print only while the static debug flag, false by default, is
 * switched on through setDebug; any exception during logging is caught and printed instead of
 * propagating.
 */
package com.netease.godlikeshare;

import android.text.TextUtils;
import android.util.Log;

public class GLLogUtil {
    private static final String LOG_PREFIX = "GL_SDK_LOG_";
    private static boolean debug;

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        GLLogUtil.debug = debug;
    }

    public static void i(String tag, String msg) {
        try {
            if (debug) {
                Log.i(addPrefixForTag(tag), msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void e(String tag, String msg) {
        try {
            if (debug) {
                Log.e(addPrefixForTag(tag), msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepends "GL_SDK_LOG_", so "Share" becomes "GL_SDK_LOG_Share"; a null or empty tag comes
     * back unchanged.
     */
    private static String addPrefixForTag(String tag) {
        try {
            if (TextUtils.isEmpty(tag)) return tag;

            return LOG_PREFIX + tag;
        } catch (Exception e) {
            e.printStackTrace();
            return tag;
        }
    }

}
