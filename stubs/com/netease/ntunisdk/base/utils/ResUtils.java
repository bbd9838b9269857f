package com.netease.ntunisdk.base.utils;

import android.content.Context;

/** Stand-in (channel framework not here): a resource id by name, 0 when there is none. */
public class ResUtils {
    public static int getResId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
