/*
 * Shows the anti-addiction UI on a bound activity: three kinds of single-button alert dialog and a
 * left-time countdown toast. Dialogs are not shown directly but posted through a UiTaskCache tied
 * to the activity. onPause and onResume from the bound activity are forwarded to that cache, and
 * hideToast clears what it still has pending. A toastShown flag allows only one toast at a time
 * until onToastDismissed or hideToast resets it. init must be called first, because the show
 * methods use the activity, toast view and cache it creates without null checks.
 */
package com.netease.mpay.ps.antiaddiction;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.netease.mpay.ps.aas.utils.ActivityUtils;
import com.netease.mpay.ps.aas.utils.DialogUtils;
import com.netease.mpay.ps.aas.utils.Logger;
import com.netease.mpay.ps.aas.utils.ToastView;

public class AasUiHandler {

    /**
     * Resets the toast flag so the next showLeftTimeToast can display, and clears the dialog
     * cache's pending work if init has already created the cache.
     */
    public void hideToast() {
        toastShown = false;
        if (dialogController != null) {
            dialogController.clearPending();
        }
    }

    /**
     * Confirm listener for the single button of each dialog; a null listener is allowed and is
     * simply skipped.
     */
    public interface Callback {
        void onConfirm();
    }

    private Activity activity;
    private ToastView toastView;
    private String customQuitMessage;
    /**
     * Set only after the toast runnable has run on the UI thread; cleared by onToastDismissed,
     * hideToast and init.
     */
    private boolean toastShown = false;
    private UiTaskCache dialogController;

    /**
     * Calling it again replaces the toast view and the dialog cache, so anything pending in the
     * old cache is no longer reached by onResume or onPause.
     */
    public void init(Activity activity) {
        this.activity = activity;
        this.toastView = new ToastView(activity);
        toastShown = false;
        dialogController = new UiTaskCache();
    }

    /**
     * The button text is the quit-game string; what quitting actually does is left to the
     * callback.
     */
    public void showFatalErrorDialog(final Callback callback) {
        Logger.debug("AASUiHandler : showFatalErrorDialog");
        dialogController.post(activity, new Runnable() {
            @Override
            public void run() {
                DialogUtils.showAlertDialog(activity, activity.getString(R.string.netease_mpay_ps_aas__tip), activity.getString(R.string.netease_mpay_ps_aas__internal_error), activity.getString(R.string.netease_mpay_ps_aas__quit_game), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                });
            }
        });
    }


    /**
     * Null or empty messages are ignored, so any earlier custom message is kept.
     */
    public void setCustomQuitMessage(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            this.customQuitMessage = msg;
        }
    }

    public void showLogoutDialog(final String message, final Callback callback) {
        Logger.debug("AASUiHandler : showLogoutDialog : " + message);
        dialogController.post(activity, new Runnable() {
            @Override
            public void run() {
                DialogUtils.showAlertDialog(activity, activity.getString(R.string.netease_mpay_ps_aas__tip), message, activity.getString(R.string.netease_mpay_ps_aas__i_know), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                });
            }
        });
    }

    public void onToastDismissed() {
        toastShown = false;
    }


    public void onResume(Activity activity) {
        // Only the bound activity matters; events from other activities are ignored. Dialogs
        // queued while the activity was paused run now.
        if (dialogController != null && activity == this.activity) {
            dialogController.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        // Pauses the cache only for the bound activity, matching onResume.
        if (dialogController != null && activity == this.activity) {
            dialogController.onPause();
        }
    }

    public void showNoTimeLeftDialog(final Callback callback) {
        Logger.debug("AASUiHandler : showNoTimeLeftDialog : " + customQuitMessage);
        dialogController.post(activity, new Runnable() {
            @Override
            public void run() {
                // The message is chosen when the runnable runs: the custom quit message if one was
                // set, otherwise the default force-quit string.
                DialogUtils.showAlertDialog(activity, activity.getString(R.string.netease_mpay_ps_aas__tip), TextUtils.isEmpty(customQuitMessage) ? activity.getString(R.string.netease_mpay_ps_aas__force_quit_msg) : customQuitMessage, activity.getString(R.string.netease_mpay_ps_aas__i_know), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                });
            }
        });
    }

    public void showLeftTimeToast(final long timeInSeconds, final String message) {
        Logger.debug(String.format("AASUiHandler : showLeftTimeToast: leftSeconds=%d, message=%s", timeInSeconds, message));
        // Skips when a toast is already showing, no time is left (zero or negative), the message
        // is null or empty, or the activity is finishing; for example, leftSeconds=0 returns here.
        if (toastShown || timeInSeconds <= 0 || TextUtils.isEmpty(message) || ActivityUtils.isFinishing(activity)) {
            Logger.debug("AASUiHandler : skip showLeftTimeToast");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug("AASUiHandler : do showLeftTimeToast : " + timeInSeconds);
                toastView.setLeftTime(timeInSeconds);
                toastView.show(message, 0, ActivityUtils.getOffset(activity, activity.getResources().getDimension(R.dimen.netease_mpay_ps_aas__space_30)));
                // Set after show and on the UI thread, so later calls are blocked until a
                // dismissal is reported.
                toastShown = true;
            }
        });
    }
}
