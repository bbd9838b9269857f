/*
 * Builds a one-button alert from the SDK's own dialog style and layout, fills the title, message
 * and button text by view id, and shows it at once.
 */
package com.netease.mpay.ps.aas.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.ps.antiaddiction.R;

public class DialogUtils {
    /**
     * A modal alert with one button; the dialog closes before the listener hears the click.
     */
    public static void showAlertDialog(Activity activity, String title, String message, String buttonText,
                                       final DialogInterface.OnClickListener listener) {
        final Dialog dialog = new Dialog(activity, R.style.NeteaseMpayAAS_Dialog);
        dialog.setContentView(R.layout.netease_mpay_ps_aas__dialog);
        // Back presses and taps outside cannot close it, so the button is the only way out.
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.netease_mpay__alert_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.netease_mpay__alert_message)).setText(message);
        TextView positive = (TextView) dialog.findViewById(R.id.netease_mpay__alert_positive);
        positive.setText(buttonText);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    // The listener gets the dismissed dialog and BUTTON_POSITIVE as which; with a
                    // null listener the click only closes the dialog.
                    listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        dialog.show();
    }
}
