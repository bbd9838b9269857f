package com.netease.ntunisdk.modules.personalinfolist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** Replacement for the framework's activity-start wrapper (not here): it just starts the activity. */
public class HookManager {
    public static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
