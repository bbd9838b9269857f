/*
 * Tracks whether the app is in the foreground by counting started activities, once attach has
 * registered this object for lifecycle callbacks on the first activity's Application. attach sets
 * one anchor activity with a count of one. Each later start of another activity, or of the anchor
 * after it has stopped, adds one, and each stop subtracts one. When the count reaches zero or
 * below, ForegroundListeners get false once, and the next start tells them true. Pause and resume
 * go to AASManager's UI handler, and destroying the anchor clears it and releases AASManager.
 */
package com.netease.mpay.ps.antiaddiction;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.netease.mpay.ps.aas.util.Logger;

import java.util.ArrayList;

/**
 * <p>App 前后台切换监听，主要监听主锚点Activity生命周期</p>
 */
public class AppLifecycleMonitor implements Application.ActivityLifecycleCallbacks {
    /**
     * Created lazily in getInstance under the class lock, and the constructor is private, so this
     * is the only instance.
     */
    private static AppLifecycleMonitor instance;

    private Activity currentActivity = null;
    private boolean currentStopped = false; // 当前主锚点Activity状态
    private int startedCount = 0; // 多Activity切换计数
    private ArrayList<ForegroundListener> listeners = null;
    private boolean inBackground = false;

    private AppLifecycleMonitor() {
    }

    public synchronized static AppLifecycleMonitor getInstance() {
        if (instance == null) {
            instance = new AppLifecycleMonitor();
        }
        return instance;
    }

    private boolean isCurrentActivity(Activity activity) {
        // Activities are matched by hashCode, and a null on either side never matches.
        return ((currentActivity != null) && (activity != null) && (activity.hashCode() == currentActivity.hashCode()));
    }

    @Nullable
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public synchronized void attach(Activity activity) {
        // Callbacks are registered only while no anchor is held.
        if (this.currentActivity == null) {
            Logger.log("===>>> register app cycle");
            activity.getApplication().registerActivityLifecycleCallbacks(this);
        }

        this.currentActivity = activity;
        // Counts the anchor as already started, because its own start before attach is never
        // counted; its next onActivityStarted adds one only after it has stopped.
        this.startedCount = 1;
        this.currentStopped = false;
        this.inBackground = false;
    }

    public synchronized void addListener(ForegroundListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<ForegroundListener>();
        }
        listeners.add(listener);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // Adopts the first created activity as anchor only when none is held; attach always
        // overwrites it.
        if (this.currentActivity == null) {
            this.currentActivity = activity;
        }
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        if (isCurrentActivity(activity)) {
            Logger.log("===>>> app quit " + activity);
            this.currentActivity = null;
            AASManager.getInstance().release();
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        AASManager.getInstance().getUiHandler().onPause(activity);
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        AASManager.getInstance().getUiHandler().onResume(activity);
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Example: after attach the count is 1. A second activity starts (2), the anchor stops (1,
        // marked stopped), then the second stops (0, background). If the anchor restarts it counts
        // (1), because currentStopped is reset only by attach.
        if (this.currentStopped || !isCurrentActivity(activity)) {
            this.startedCount++;
        }
        if (this.inBackground) {
            Logger.log("===>>> return to app");
            this.inBackground = false;
            if (listeners != null && listeners.size() > 0) {
                for (ForegroundListener listener : listeners) {
                    if (listener != null) {
                        listener.onForegroundChanged(true);
                    }
                }
            }
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        this.startedCount--;
        if (isCurrentActivity(activity)) {
            this.currentStopped = true;
        }

        // The inBackground flag fires the background notice once per transition, even if the count
        // drops further below zero.
        if (this.startedCount <= 0 && !this.inBackground) {
            Logger.log("===>>> leave app");
            this.inBackground = true;

            if (listeners != null && listeners.size() > 0) {
                for (ForegroundListener listener : listeners) {
                    if (listener != null) {
                        listener.onForegroundChanged(false);
                    }
                }
            }
        }
    }

}
