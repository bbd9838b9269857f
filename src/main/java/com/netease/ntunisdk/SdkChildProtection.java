/*
 * Gates login completion on a guardian (child-protection) check, working as a login plugin driven
 * entirely through extendFunc messages. A "loginPlugin" message with code 0 reads the Base64 login
 * JSON and the real-name message from SdkMgr properties and decides whether a check is needed. If
 * one is, it runs ChildProtection.check, and a result with code 0 and a URL opens a web view
 * through ntExtendFunc. The web view reports a ChildProtectionVerify status and a close notice
 * back through extendFunc. onWebViewClose turns that stored status into the final
 * "loginPluginCallback". The fields hasOpenWebView, mStatus and hasReceiveResult carry this state
 * between those calls, and every failure path resets common props before reporting.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.child.protecion.CheckCallback;
import com.netease.ntunisdk.child.protecion.ChildProtection;
import com.netease.ntunisdk.child.protecion.core.Const;
import com.netease.ntunisdk.child.protecion.core.Logger;

import org.json.JSONObject;

public class SdkChildProtection extends SdkBase {

    private static final String SDK_VERSION = "1.0.1";

    private static final String CHANNEL = "child_protection";

    private static final String TAG = "UniSDK ChildProtection";
    /**
     * Set true only after the web view request has been sent; onWebViewClose acts only while it is
     * true, so a second close notice (closeWebView and NGWebViewClose can both arrive) produces no
     * second callback.
     */
    private boolean hasOpenWebView = false;

    public SdkChildProtection(Context ctx) {
        super(ctx);
        setPropInt("LOGIN_PLUGIN_PRIORITY", 10);
        setFeature("INNER_MODE_NO_PAY", true);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
    }

    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.d(TAG, "onInit");
        try {
            // Any exception here is swallowed, so init always finishes with code 0.
            Logger.setDebug(1 == getPropInt("DEBUG_MODE", 0));
        } catch (Exception e) {
        }
        listener.finishInit(0);
    }

    @Override
    public void extendFunc(String json) {
        try {
            UniSdkUtils.d(TAG, "extendFunc：" + json);
            JSONObject jsonObject = new JSONObject(json);
            String methodId = jsonObject.optString("methodId");
            if ("loginPlugin".equals(methodId)) {
                // getInt throws when loginDoneCode is missing; the outer catch only logs it, so no
                // callback is sent in that case.
                int loginDoneCode = jsonObject.getInt("loginDoneCode");
                // Only a successful login goes through the check; any other code is passed
                // straight back unchanged.
                if (loginDoneCode == 0) {
                    startChildProtection(loginDoneCode);
                } else {
                    onLoginDone(loginDoneCode);
                }
            } else if ("ngwebview_notify_native".equals(methodId)) {
                JSONObject reqData = jsonObject.optJSONObject("reqData");
                if (reqData != null) {
                    String reqMethodId = reqData.optString("methodId");
                    if ("ChildProtectionVerify".equals(reqMethodId)) {
                        // The status is only recorded here; the login result is decided when the
                        // web view closes.
                        mStatus = reqData.optInt("status", 0);
                        hasReceiveResult = true;
                    } else if ("closeWebView".equalsIgnoreCase(reqMethodId)) {
                        UniSdkUtils.d(TAG, "onWebViewClose：status:" + mStatus);
                        onWebViewClose();
                    }
                }
            } else if ("NGWebViewClose".equals(methodId)) {
                onWebViewClose();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stays 0 unless a ChildProtectionVerify message set it; 1 means passed.
     */
    private int mStatus = 0;
    /**
     * Separates "no result received" from "result received with status 0", which onWebViewClose
     * reports with different codes.
     */
    private boolean hasReceiveResult = false;

    /**
     * Example: status 1 received, then close gives onLoginDone(0); status 0 received gives failure
     * code 10; closing with no result gives failure code 1.
     */
    private synchronized void onWebViewClose() {
        if (hasOpenWebView) {
            hasOpenWebView = false;
            if (hasReceiveResult) {
                if (mStatus == 1) {//1，成功,0,失败
                    onLoginDone(0);
                } else {
                    onLoginFailed(10);
                }
                // Cleared so the next check does not reuse this result.
                mStatus = 0;
                hasReceiveResult = false;
            } else {
                onLoginFailed(1);
            }
        }
    }

    private void startChildProtection(int loginDoneCode) {
        String loginJsonB64 = SdkMgr.getInst().getPropStr("UNISDK_LOGIN_JSON");
        int CHILD_PROTECTION_ENABLE = SdkMgr.getInst().getPropInt("CHILD_PROTECTION_ENABLE", 0);

        if (TextUtils.isEmpty(loginJsonB64)) {
            UniSdkUtils.d(TAG, "loginPlugin:parameters Error!!!" + "loginJsonB64:" + loginJsonB64);
            onLoginFailed(10);
        } else {
            String loginJson = loginJsonB64;
            try {
                // If decoding fails, the raw property string is parsed as JSON instead.
                loginJson = new String(Base64.decode(loginJson, Base64.DEFAULT));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONObject loginJsonObject = new JSONObject(loginJson);
                boolean config_enable_guardian = loginJsonObject.optBoolean("config_enable_guardian", false);
                // Either source turns the check on; e.g. config_enable_guardian false in the login
                // JSON but CHILD_PROTECTION_ENABLE 1 still enables it.
                config_enable_guardian = config_enable_guardian || CHILD_PROTECTION_ENABLE == 1;
                boolean enable_guardian = loginJsonObject.optBoolean("enable_guardian", false);
                UniSdkUtils.d(TAG, "loginPlugin: enableGuardian" + enable_guardian + ",config_enable_guardian:" + config_enable_guardian);

                String realNameMsg = SdkMgr.getInst().getPropStr("SAUTH_RESPONSE_REALNAME_MSG");
                // With the check on, a missing or non-JSON real-name message throws, which fails the
                // login with code 10 through the outer catch; with it off the message is not read.
                int age = !config_enable_guardian ? 0 : new JSONObject(realNameMsg).optInt("age_range_v2", SdkMgr.getInst().getPropInt("REAL_NAME_AGE", 0));
                UniSdkUtils.d(TAG, "loginPlugin: age_range:" + age);
                // Check disabled: pass through. Enabled with enable_guardian false and a positive
                // age: pass through. Otherwise the check runs; e.g. enable_guardian false, no
                // age_range_v2 and REAL_NAME_AGE 0 gives age 0, so it runs.
                if (!config_enable_guardian) {
                    UniSdkUtils.d(TAG, "No need child protection! " + " loginPlugin:onLoginDone:" + loginDoneCode);
                    onLoginDone(loginDoneCode);
                } else if (!enable_guardian && age > 0) {
                    UniSdkUtils.d(TAG, "No need child protection! " + "loginPlugin:onLoginDone:" + loginDoneCode);
                    onLoginDone(loginDoneCode);
                } else {
                    String jfGameId = SdkMgr.getInst().getPropStr("JF_GAMEID");
                    String chlSdkJson = loginJsonObject.optString("chl_sdk_json", "");
                    String userName = loginJsonObject.optString("username", "");

                    // All three values are required by the check; any empty one fails the login
                    // with code 10.
                    if (TextUtils.isEmpty(jfGameId) || TextUtils.isEmpty(chlSdkJson) || TextUtils.isEmpty(userName)) {
                        UniSdkUtils.d(TAG, "loginPlugin:parameters Error!!!" + "jfGameId:" + jfGameId + ",chlSdkJson:" + chlSdkJson);
                        onLoginFailed(10);
                    } else {
                        UniSdkUtils.d(TAG, "loginPlugin:jfGameId:" + jfGameId + ",chlSdkJson:" + chlSdkJson + ",userName:" + userName);
                        UniSdkUtils.d(TAG, "loginPlugin: startCheck");
                        // stays empty if encoding fails, which fails the login
                        String chlSdkJsonB64 = "";
                        try {
                            // Base64.DEFAULT inserts line breaks into long output; this encoded
                            // form is what is passed on as the channel JSON.
                            chlSdkJsonB64 = new String(Base64.encode(chlSdkJson.getBytes("UTF-8"), Base64.DEFAULT));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (TextUtils.isEmpty(chlSdkJsonB64)) {
                            onLoginFailed(10);
                        } else {
                            startChildProtectionCheck(loginDoneCode, userName, jfGameId, chlSdkJsonB64);
                        }
                    }
                }
            } catch (Exception e) {
                onLoginFailed(10);
            }
        }
    }

    /**
     * Resets common props of the manager before reporting; Throwable is caught, including a failed
     * cast, so the callback is always sent.
     */
    private void onLoginFailed(int code) {
        try {
            ((SdkBase) SdkMgr.getInst()).resetCommonProp();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        onLoginDone(code);
    }

    private void startChildProtectionCheck(final int loginDoneCode, String userName, String jfGameId, String chlSdkJson) {
        UniSdkUtils.d(TAG, "startChildProtectionCheck");
        // Falls back to "default" when the property is unset.
        String uniJfGas3Url = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL", "default");
        // Any URL containing "test" switches the static Const.DEFAULT_HOST, which affects every
        // later ChildProtection check in the process.
        if (uniJfGas3Url.contains("test")) {
            Const.DEFAULT_HOST = "https://guardian-dev.example";
        }
        new ChildProtection().check(jfGameId, chlSdkJson, userName, new CheckCallback() {
            @Override
            public void onError(int code, String msg) {
                UniSdkUtils.d(TAG, "startChildProtectionCheck#onError:" + code);
                onLoginFailed(10);
            }

            @Override
            public void onSuccess(int code, String url) {
                UniSdkUtils.d(TAG, "startChildProtectionCheck#onSuccess:" + code + ",url :" + url);
                // Code 0 asks for web verification, which needs a URL; any other code completes
                // the login with the original code, which is 0 on this path.
                if (code == 0) {
                    if (TextUtils.isEmpty(url)) {
                        onLoginFailed(10);
                    } else {
                        openWebView(url);
                    }
                } else {
                    onLoginDone(loginDoneCode);
                }
            }
        });
    }

    private void openWebView(String url) {
        UniSdkUtils.d(TAG, "openWebView:" + url);
        try {
            JSONObject jsonObjectWebViewSetting = new JSONObject();
            jsonObjectWebViewSetting.put("methodId", "NGWebViewOpenURL");
            jsonObjectWebViewSetting.put("scriptVersion", SDK_VERSION);
            jsonObjectWebViewSetting.put("URLString", url);
            jsonObjectWebViewSetting.put("navigationBarVisible", "1");
            SdkMgr.getInst().ntExtendFunc(jsonObjectWebViewSetting.toString());
            // Set after the request is sent, so a throwing ntExtendFunc leaves no close pending
            // and fails with code 10 instead.
            hasOpenWebView = true;
        } catch (Exception e) {
            hasOpenWebView = false;
            onLoginFailed(10);
        }
    }

    /**
     * Every outcome of the plugin ends here, as a "loginPluginCallback" message carrying the code.
     */
    private final void onLoginDone(int code) {
        try {
            UniSdkUtils.d(TAG, "onLoginDone:" + code);
            JSONObject jsonObjectWebViewSetting = new JSONObject();
            jsonObjectWebViewSetting.put("methodId", "loginPluginCallback");
            jsonObjectWebViewSetting.put("loginDoneCode", code);
            SdkMgr.getInst().ntExtendFunc(jsonObjectWebViewSetting.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getUniSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public void login() {

    }

    @Override
    public void logout() {

    }

    @Override
    public String getLoginUid() {
        // This plugin holds no account, so uid and session are null.
        return null;
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {

    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public void openManager() {

    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }
}
