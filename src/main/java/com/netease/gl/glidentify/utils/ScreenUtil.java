/*
 * Caches the screen's longer and shorter side in pixels, so 1080x1920 yields 1920 and 1080 in
 * either orientation; both stay 0 until init runs with a non-null context.
 */
package com.netease.gl.glidentify.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's long and short side in px, known after init.
 */
public class ScreenUtil {
    public static int screenMax;
    public static int screenMin;

    public static void init(Context context) {
        if (context == null) {
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenMax = Math.max(metrics.widthPixels, metrics.heightPixels);
        screenMin = Math.min(metrics.widthPixels, metrics.heightPixels);
    }
}
