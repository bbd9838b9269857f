package com.netease.ntunisdk.util.cutout;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

/** Replacement for the framework's cutout helper (not here): whether the activity's window has a display cutout. */
public class CutoutUtil {
    public static boolean hasCutout(Activity activity) {
        if (Build.VERSION.SDK_INT < 28) {
            return false;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
