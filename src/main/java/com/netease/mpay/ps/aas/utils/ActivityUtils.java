package com.netease.mpay.ps.aas.utils;

import android.app.Activity;

public class ActivityUtils {
    /**
     * True for a missing, finishing or destroyed activity: no UI can be put on it.
     */
    public static boolean isFinishing(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * The toast's distance from the top of the window in pixels: the given spacing below the
     * status bar.
     */
    public static int getOffset(Activity activity, float px) {
        int statusBar = 0;
        // getIdentifier answers 0 when the platform has no such dimension, and then only the
        // spacing counts.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id != 0) {
            statusBar = activity.getResources().getDimensionPixelSize(id);
        }
        // For example, a 72 px status bar and a spacing of 20.4 give 92.
        return statusBar + Math.round(px);
    }
}
