/*
 * Bridges the public API to the AASManager singleton. The constructor initialises that singleton
 * with a new AasConfig and a wrapper callback, which logs each event and re-posts it to the game's
 * callback on the main thread. The other methods forward role entry, role quit and config changes
 * to the singleton. A local timedOut flag records a reported timeout; showTimeoutAlert logs out
 * only while the flag is set, and role entry, role quit and the alert itself clear it.
 */
package com.netease.mpay.ps.antiaddiction;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.netease.mpay.ps.aas.utils.Logger;

public class AasManager {

    /**
     * volatile so the write made in the timeout callback is visible to the thread that later calls
     * showTimeoutAlert.
     */
    private volatile boolean timedOut = false;

    public AasManager(@NonNull Activity activity, @NonNull String gameId, @NonNull String apiKey, @NonNull String loginChannel, @NonNull String udid, @NonNull String mainHost, @NonNull final AASCallback callback) {
        // A main-looper handler, so the game's callback runs on the UI thread whatever thread the
        // singleton reports from.
        final Handler handler = new Handler(Looper.getMainLooper());
        AASManager.getInstance().init(activity, new AasConfig(gameId, apiKey, loginChannel, udid, mainHost), new AASCallback() {
            @Override
            public void onAASLeftTime(final boolean needAAS, final int realNameStatus, final long leftTimesSeconds) {
                Logger.info(String.format("AASCallback post: onAASLeftTime : needAAS=%b, realNameStatus=%d, leftTimeSeconds=%d", needAAS, realNameStatus, leftTimesSeconds));
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.info(String.format("AASCallback send: onAASLeftTime : needAAS=%b, realNameStatus=%d, leftTimeSeconds=%d", needAAS, realNameStatus, leftTimesSeconds));
                            callback.onAASLeftTime(needAAS, realNameStatus, leftTimesSeconds);
                        }
                    });
                }
            }

            @Override
            public void onReachAASTimeout() {
                Logger.info("AASCallback post: onReachAASTimeout");
                // Set before posting, so a showTimeoutAlert call made before the game's callback
                // runs still sees the timeout.
                timedOut = true;
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.info("AASCallback send: onReachAASTimeout");
                            callback.onReachAASTimeout();
                        }
                    });
                }
            }

            @Override
            public void onLogout(final boolean needRealNameVerify) {
                Logger.info("AASCallback post: onLogout : needRealNameVerify=" + needRealNameVerify);
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.info("AASCallback send: onLogout : needRealNameVerify=" + needRealNameVerify);
                            callback.onLogout(needRealNameVerify);
                        }
                    });
                }
            }
        });
    }

    void enterRole(RoleInfo roleInfo) {
        // A new role starts with no pending timeout, so a timeout left over from an earlier role
        // cannot trigger a logout.
        timedOut = false;
        AASManager.getInstance().callRoleEnter(roleInfo);
    }

    void leaveRole() {
        timedOut = false;
        AASManager.getInstance().callRoleQuit();
    }

    public void setLoginChannel(Marker hwChannelApi) {
        AASManager.getInstance().getConfig().setChannelApi(hwChannelApi);
    }

    void updateMainHost(String host) {
        AASManager.getInstance().getConfig().updateMainHost(host);
    }

    void setAutoTimeoutAlert(boolean disable) {
        // Stored inverted: disable=true gives timeoutAlertEnabled=false.
        AASManager.getInstance().getConfig().timeoutAlertEnabled = !disable;
    }

    void showTimeoutAlert() {
        // Example: a timeout is reported and showTimeoutAlert logs out once; a second call finds
        // the flag cleared and does nothing.
        if (timedOut) {
            AASManager.getInstance().logout();
        }
        timedOut = false;
    }
}
