/*
 * Runs UI work on an activity's UI thread while it is resumed, and otherwise keeps the latest task
 * until onResume. Only one task is held, so posting while paused replaces an earlier one. A
 * finishing activity gets nothing run or kept.
 */
package com.netease.mpay.ps.antiaddiction;

import android.app.Activity;

import com.netease.mpay.ps.aas.utils.ActivityUtils;
import com.netease.mpay.ps.aas.util.Logger;

class UiTaskCache {
    private Runnable pendingTask = null;
    /**
     * Starts true, so posts made before any pause run at once.
     */
    private boolean resumed = true;

    public UiTaskCache() {
    }

    public void clearPending() {
        Logger.log("enter clear in UiCache");
        synchronized (UiTaskCache.class) {
            this.pendingTask = null;
        }
    }

    public void onResume(Activity activity) {
        Logger.log("enter onResume in UiCache");
        synchronized (UiTaskCache.class) {
            this.resumed = true;
            if (this.pendingTask != null) {
                // post clears pendingTask once it runs, so a held task is replayed on only one
                // resume.
                post(activity, this.pendingTask);
            }
        }
    }

    public void post(Activity activity, Runnable runnable) {
        if (ActivityUtils.isFinishing(activity)) {
            Logger.log("UiCache : activity is finishing, can not post the runnable");
            return;
        }
        if (this.resumed) {
            Logger.log("UiCache : activity is resumed, post the runnable now");
            activity.runOnUiThread(runnable);
            this.pendingTask = null;
        } else {
            Logger.log("UiCache : activity is paused, post the runnable delay");
            this.pendingTask = runnable;
        }
    }

    public void onPause() {
        Logger.log("enter onPause in UiCache");
        synchronized (UiTaskCache.class) {
            this.resumed = false;
        }
    }
}
