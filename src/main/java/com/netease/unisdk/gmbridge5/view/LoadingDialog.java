/*
 * Builds a white, non-cancellable dialog holding a spinner and a localized loading label. show
 * displays it, and destroy dismisses it.
 */
package com.netease.unisdk.gmbridge5.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.unisdk.gmbridge5.data.I18nInfo;
import com.netease.unisdk.gmbridge5.data.I18nManager;

/**
 * The spinner shown while the game fetches a GM token.
 */
public class LoadingDialog {
    private final Dialog mDialog;

    public LoadingDialog(Context context) {
        mDialog = new Dialog(context);
        // Back and outside taps are ignored, so only destroy closes it.
        mDialog.setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(40, 30, 40, 30);
        layout.setBackgroundColor(Color.WHITE);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        I18nInfo i18n = I18nManager.getI18nInfo();
        // Without i18n info, or without a "loading" entry, the text is "Loading…".
        text.setText(i18n == null ? "Loading…" : i18n.get("loading", "Loading…"));
        text.setTextColor(Color.BLACK);
        text.setPadding(30, 0, 0, 0);
        layout.addView(text);
        mDialog.setContentView(layout);
    }

    public void show() {
        mDialog.show();
    }

    public void destroy() {
        mDialog.dismiss();
    }
}
