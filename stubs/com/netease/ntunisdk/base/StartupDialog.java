package com.netease.ntunisdk.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in (channel framework not here): a plain splash in the given colour with the app's name;
 * after two seconds it closes and tells the listener.
 */
public class StartupDialog {
    public interface StartupFinishListener {
        void finishListener();
    }

    public static void popStartup(Context context, final StartupFinishListener listener, int color) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView view = new TextView(context);
        view.setBackgroundColor(color);
        view.setTextColor((color & 0xffffff) > 0x7fffff ? 0xff000000 : 0xffffffff);
        view.setGravity(Gravity.CENTER);
        view.setText(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                listener.finishListener();
            }
        }, 2000);
    }
}
