package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the channel framework's plug-in base (the framework is not here). Each plug-in has
 * one prop store; features are props too, so a feature set true reads back as 1. Results for the
 * game print as one line each and are kept in {@link SdkMgr#heard}.
 */
public abstract class SdkBase {
    public Context myCtx;
    protected boolean hasInit;
    private final Map<String, String> props = new HashMap<>();

    public SdkBase(Context ctx) {
        myCtx = ctx;
        SdkMgr.register(this);
    }

    public abstract void init(OnFinishInitListener listener);

    public abstract void login();

    public abstract void logout();

    public abstract void checkOrder(OrderInfo order);

    public abstract void openManager();

    public abstract void upLoadUserInfo();

    public abstract String getLoginUid();

    public abstract String getLoginSession();

    public abstract String getChannel();

    protected abstract String getUniSDKVersion();

    public String getSDKVersion() {
        return "";
    }

    public void setPropStr(String key, String value) {
        props.put(key, value);
    }

    public void setPropInt(String key, int value) {
        props.put(key, String.valueOf(value));
    }

    public void setFeature(String key, boolean on) {
        setPropInt(key, on ? 1 : 0);
    }

    public boolean hasFeature(String key) {
        return getPropInt(key, 0) != 0;
    }

    public String getPropStr(String key) {
        return getPropStr(key, "");
    }

    public String getPropStr(String key, String def) {
        String value = props.get(key);
        return value == null ? def : value;
    }

    public int getPropInt(String key, int def) {
        try {
            return Integer.parseInt(props.get(key).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public boolean hasLogin() {
        return getPropInt("LOGIN_STAT", 0) == 1;
    }

    public void setLoginStat(int stat) {
        setPropInt("LOGIN_STAT", stat);
    }

    /** Forgets the logged-in account and the role the game gave. */
    public void resetCommonProp() {
        Iterator<String> keys = props.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key.equals("UIN") || key.equals("SESSION") || key.equals("FULL_UIN") || key.startsWith("USERINFO_")) {
                keys.remove();
            }
        }
        setLoginStat(0);
    }

    public String getUdid() {
        SharedPreferences prefs = myCtx.getSharedPreferences("unisdk", Context.MODE_PRIVATE);
        String udid = prefs.getString("udid", null);
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            prefs.edit().putString("udid", udid).apply();
        }
        return udid;
    }

    public void loginDone(int code) {
        SdkMgr.toGame("loginDone " + getChannel() + " " + code);
    }

    public void logoutDone(int code) {
        SdkMgr.toGame("logoutDone " + getChannel() + " " + code);
    }

    public void checkOrderDone(OrderInfo order) {
        SdkMgr.toGame("checkOrderDone " + getChannel() + " " + order);
    }

    public void shareFinished(boolean ok) {
        SdkMgr.toGame("shareFinished " + getChannel() + " " + ok);
    }

    public void exitDone() {
        SdkMgr.toGame("exitDone " + getChannel());
    }

    public void extendFuncCall(String json) {
        SdkMgr.toGame("extendFuncCall " + json);
    }

    /** A message for every plug-in's extendFunc, this one's too. */
    public void ntExtendFunc(String json) {
        SdkMgr.ntExtendFunc(json);
    }

    public void ntLogout() {
        SdkMgr.getInst().logout();
    }

    public void ntGuestBind() {
        SdkMgr.toGame("ntGuestBind " + getChannel());
    }

    public void extendFunc(String json) {
    }

    public void saveClientLog(OrderInfo order, String json) {
        UniSdkUtils.d("UniSDK log", getChannel() + " " + json);
    }

    /** Copies one config value into this plug-in's props. */
    protected void doConfigVal(JSONObject config, String key) {
        if (config != null && config.has(key)) {
            setPropStr(key, config.optString(key));
        }
    }

    protected void doSepcialConfigVal(JSONObject config) {
    }

    protected void gameLoginSuccess() {
    }

    public void exit() {
    }

    public boolean openExitView() {
        return false;
    }

    public void setDebugMode(boolean debug) {
        UniSdkUtils.isDebug = debug;
    }

    public void setFloatBtnVisible(boolean visible) {
    }

    public void share(ShareInfo info) {
    }

    protected String specialShareChannel(ShareInfo info) {
        return "";
    }

    public boolean hasPlatform(String platform) {
        return false;
    }

    public void sdkOnPause() {
    }

    public void sdkOnResume() {
    }

    public void sdkOnStop() {
    }

    public void sdkOnWindowFocusChanged(boolean hasFocus) {
    }
}
