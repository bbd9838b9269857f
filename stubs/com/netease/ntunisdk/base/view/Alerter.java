package com.netease.ntunisdk.base.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Stand-in (channel framework not here): a plain, non-cancelable alert. */
public class Alerter {
    private final Context mContext;

    public Alerter(Context context) {
        mContext = context;
    }

    /** The negative button shows only when it has a text. */
    public void showDialog(String title, String message, String positiveText, DialogInterface.OnClickListener positive, String negativeText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positive)
                .setCancelable(false);
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, null);
        }
        builder.show();
    }
}
