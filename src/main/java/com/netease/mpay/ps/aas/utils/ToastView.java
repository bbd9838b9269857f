package com.netease.mpay.ps.aas.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.mpay.ps.antiaddiction.R;

/**
 * The play-time countdown toast: the server's tip with the minutes left, near the top of the
 * screen.
 */
public class ToastView {
    private final Activity activity;
    private long leftSeconds;

    public ToastView(Activity activity) {
        this.activity = activity;
    }

    public void setLeftTime(long seconds) {
        leftSeconds = seconds;
    }

    /**
     * @param xOffset horizontal distance from the centre, @param yOffset distance from the top
     */
    public void show(String message, int xOffset, int yOffset) {
        // Inflated without a parent. Only the views are taken from the layout, and the toast
        // supplies the window.
        View view = LayoutInflater.from(activity).inflate(R.layout.netease_mpay_ps_aas__countdown_toast, null);
        // Rounds up to whole minutes: 61 s shows 2 min, 60 s shows 1, and 0 shows 0.
        long minutes = (leftSeconds + 59) / 60;
        ((TextView) view.findViewById(R.id.tv_left_time_less_than_15_minutes)).setText(message + " (" + minutes + " min)");
        Toast toast = new Toast(activity);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        // With this gravity, xOffset counts from the horizontal centre and yOffset from the top
        // edge.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, xOffset, yOffset);
        toast.show();
    }
}
