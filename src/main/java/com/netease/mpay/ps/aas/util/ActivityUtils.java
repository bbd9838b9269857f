package com.netease.mpay.ps.aas.util;

import android.app.Activity;

public class ActivityUtils {
    /**
     * True for a missing, finishing or destroyed activity: no UI can be put on it.
     */
    public static boolean isFinishing(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
