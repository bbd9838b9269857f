/*
 * Public entry point for the game. The constructor sets up logging, the lifecycle monitor and the
 * event store, then builds an AasManager. Every later call logs its arguments and forwards to that
 * manager, so the constructor must run before any other method. The API key is masked as *** in
 * the init log. Role entry and role quit clear the manager's timeout flag, and showAasTimeoutAlert
 * acts only if a timeout was reported after the last clear.
 */
package com.netease.mpay.ps.antiaddiction;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.netease.mpay.ps.aas.hw.HWChannelApi;
import com.netease.mpay.ps.aas.utils.Logger;

public class AASApi {
    private AasManager manager;

    public AASApi(@NonNull Activity activity, @NonNull String gameId, @NonNull String apiKey, @NonNull String loginChannel, @NonNull String udid, @Nullable String mainHost, @NonNull AASCallback callback) {
        Logger.init(activity);
        Logger.print("aas sdk version : v1.3.0");
        Logger.info(String.format("init AASApi: gameId=%s, apiKey=%s, loginChannel=%s, udid=%s, mainHost=%s",
                gameId, "***", loginChannel, udid, mainHost
        ) + ", activity=" + activity);
        AppLifecycleMonitor.getInstance().attach(activity);
        EventStore.init(activity);
        // Built last, once the logger, lifecycle monitor and event store have been set up.
        this.manager = new AasManager(activity, gameId, apiKey, loginChannel, udid, mainHost, callback);
    }

    public void setLoginChannelApi(HWChannelApi api) {
        Logger.info("setLoginChannelApi - " + (api != null));
        this.manager.setLoginChannel(api);
    }

    /**
     * 角色登录后调用
     */
    public void roleEnter(@NonNull String sn, int aid, @NonNull String sdkUid, @Nullable String roleId, int hostId) {
        Logger.info(String.format("roleEnter: sn=%s, aid=%d, sdkUid=%s, roleId=%s, hostId=%d", sn, aid, sdkUid, roleId, hostId));
        try {
            // An IllegalArgumentException from building the RoleInfo or from entering it is only
            // logged, so the caller never sees an exception.
            this.manager.enterRole(new RoleInfo(sn, aid, sdkUid, roleId, hostId));
        } catch (IllegalArgumentException e) {
            Logger.error(e);
        }

    }

    /**
     * 角色退出时调用
     */
    public void roleQuit() {
        Logger.info("roleQuit");
        this.manager.leaveRole();
    }

    /**
     * 到达防沉迷超时后调用，仅在已超时的情况下弹出超时提示
     */
    public void showAasTimeoutAlert() {
        Logger.info("showAasTimeoutAlert");
        this.manager.showTimeoutAlert();
    }

    public void disableAutoTimeoutAlert(boolean disable) {
        Logger.info("disableAutoTimeoutAlert ? " + disable);
        // Passes the flag through unchanged; the manager stores its negation as
        // timeoutAlertEnabled, so true turns the automatic alert off.
        this.manager.setAutoTimeoutAlert(disable);
    }

    public void updateAasMainHost(@NonNull String mainHost) {
        Logger.info("updateAasMainHost : " + mainHost);
        this.manager.updateMainHost(mainHost);
    }

    public String getSdkVersion() {
        // Hard-coded, so keep it in step with the version string the constructor logs.
        return "1.3.0";
    }
}
