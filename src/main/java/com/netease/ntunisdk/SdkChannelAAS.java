/*
 * Adds an anti-addiction layer to UniSDK as a channel: init builds an AASApi from SdkMgr
 * properties, and its callback turns timeout, remaining-time and logout events into extendFuncCall
 * messages, dialogs or a logout. Login is local with fixed literal values, and role entry passes
 * the login serial, aid, uin, role id and host id to AASApi.roleEnter. The volatile
 * hasShowRealnameDialog flag is shared by the onLogout callback, sdkOnResume,
 * sdkOnWindowFocusChanged and extendFunc. On the "huawei" channel, player-duration requests go out
 * through ntExtendFunc and are answered later through the stored callback.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.mpay.ps.antiaddiction.AASApi;
import com.netease.mpay.ps.antiaddiction.AASCallback;
import com.netease.mpay.ps.aas.hw.GetPlayerDurationCallback;
import com.netease.mpay.ps.aas.hw.HWChannelApi;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.ResUtils;
import com.netease.ntunisdk.base.view.Alerter;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkChannelAAS extends SdkBase {

    public static final String CHANNEL = "channel_aas";
    private static final String TAG = "UniSDK SdkChannelAAS";

    /**
     * Created only in initAas, so init must run before gameLoginSuccess or any extendFunc path
     * that uses it, otherwise those calls dereference null.
     */
    private AASApi aasApi;

    /**
     * Last host passed to AASApi, so updateAasMainHost can tell whether the property has changed
     * since then.
     */
    private String gas3Url = "";

    /**
     * Holds the callback from the most recent getPlayerDuration request, and each new request
     * overwrites it. It is answered in unisdkChannelAASGetPlayerExtraInfo and is not cleared
     * afterwards.
     */
    private GetPlayerDurationCallback mGetPlayerDurationCallback;

    /**
     * Set in sdkOnPause and cleared when focus returns, so the focus handler reacts only to focus
     * regained after a pause.
     */
    private volatile boolean isPause = false;

    /**
     * Set when a real-name dialog request is sent, and cleared under the class lock by whichever
     * resume, focus or extendFunc path shows the re-login dialog first. This keeps onLogout from
     * sending the request again and keeps the dialog from appearing twice.
     */
    private volatile boolean hasShowRealnameDialog = false;

    public SdkChannelAAS(Context context) {
        super(context);
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
        setPropInt("INNER_MODE_NO_PAY", 1);

    }

    private void initAas() {

        UniSdkUtils.d(TAG, "initAss");
        String gameId = SdkMgr.getInst().getPropStr("JF_GAMEID");
        String apiKey = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
        gas3Url = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL");
        String udid = SdkMgr.getInst().getUdid();

        UniSdkUtils.d(TAG, String.format("initAAS gameId:%s, mainHost:%s, udid:%s", gameId, gas3Url, udid));
        if (TextUtils.isEmpty(apiKey)) {
            UniSdkUtils.e(TAG, "apiKey empty");
        }

        // The context is cast to Activity, so this channel must be constructed with an Activity or
        // this line throws ClassCastException.
        aasApi = new AASApi((Activity) myCtx, gameId, apiKey, SdkMgr.getInst().getChannel(), udid, gas3Url, new AASCallback() {
            @Override
            public void onReachAASTimeout() {
                UniSdkUtils.d(TAG, "onReachAASTimeout");
                JSONObject extraJson = new JSONObject();
                try {
                    // If put fails, the message below is still sent, as "{}".
                    extraJson.put("methodId", "didReachAasTimeout");
                } catch (JSONException e) {
                    UniSdkUtils.d(TAG, "onReachAASTimeout exception:" + e.getMessage());
                }
                SdkChannelAAS.this.extendFuncCall(extraJson.toString());
            }

            @Override
            public void onAASLeftTime(boolean needAAS, int realNameStatus, long leftTimeSeconds) {
                UniSdkUtils.d(TAG, String.format("onAASLeftTime, needAAS:%s, realNameStatus:%s, leftTimeSeconds:%s",
                        needAAS, realNameStatus, leftTimeSeconds));

                // With anti-addiction on and no time left, a guest account with auto-bind enabled
                // gets a bind prompt. The left-time message below is still sent in every case.
                if (needAAS && leftTimeSeconds <= 0) {
                    boolean autoGuestBind = SdkMgr.getInst().hasFeature("INNER_MODE_AAS_AUTO_GUESTBIND");
                    boolean isGuestLogined = SdkMgr.getInst().hasFeature("UNISDK_GUEST_LOGIN_STATE");
                    UniSdkUtils.d(TAG, "autoGuestBind:" + autoGuestBind + ",isGuestLogined:" + isGuestLogined);
                    if (autoGuestBind && isGuestLogined) {

                        String title = myCtx.getResources().getString(ResUtils.getResId(myCtx, "unisdk_alert_dialog_tips", "string"));
                        String btnStr = myCtx.getResources().getString(ResUtils.getResId(myCtx, "unisdk_alert_dialog_positive", "string"));
                        String content = "亲爱的玩家，非常抱歉，当前账号已经到达时间限制，为了正常的游戏体验，请完成账号绑定！";

                        Alerter alerter = new Alerter(myCtx);
                        alerter.showDialog(title, content, btnStr, ((dialog, which) -> {
                            UniSdkUtils.d(TAG, "ntGuestBind and logout");
                            SdkMgr.getInst().ntGuestBind();

                            // A nonzero FEATURE_HAS_LOGOUT hands logout to the manager. Otherwise
                            // the logout is done locally: leave the AAS role, reset common
                            // properties on this instance and on the manager, then report
                            // logoutDone(0). The same pattern repeats in onLogout and
                            // unisdkChannelAAS.
                            if (SdkMgr.getInst().getPropInt("FEATURE_HAS_LOGOUT", 0) != 0) {
                                UniSdkUtils.d(TAG, "channel ntLogout");
                                SdkMgr.getInst().ntLogout();
                            } else {
                                UniSdkUtils.d(TAG, "unisdkChannelAAS direct logout");
                                roleQuit(null);

                                resetCommonProp();
                                ((SdkBase) SdkMgr.getInst()).resetCommonProp();
                                ((SdkBase) SdkMgr.getInst()).logoutDone(0);
                            }
                        }), null);
                    }
                }

                // NEED_AAS is stored before the message is built, so it is updated even if the
                // JSON step fails.
                setPropInt("NEED_AAS", needAAS ? 1 : 0);
                JSONObject extraJson = new JSONObject();
                try {
                    extraJson.put("methodId", "aasLeftTime");
                    extraJson.put("needAAS", needAAS ? 1 : 0);

                    // Maps the API's real-name status into the game's values: 0, 1 and 2 pass
                    // through, 3 becomes -1, 4 becomes 3, and any other value stays -1. For
                    // example, a realNameStatus of 4 is sent as status 3.
                    int pStatus = -1;
                    if (realNameStatus == 0) {
                        pStatus = 0;
                    } else if (1 == realNameStatus) {
                        pStatus = 1;
                    } else if (2 == realNameStatus) {
                        pStatus = 2;
                    } else if (3 == realNameStatus) {
                        pStatus = -1;
                    } else if (4 == realNameStatus) {
                        pStatus = 3;
                    }

                    extraJson.put("status", pStatus);
                    extraJson.put("leftTimeSeconds", leftTimeSeconds);
                    // Sent only when every put succeeded; a JSONException skips the message
                    // entirely.
                    SdkChannelAAS.this.extendFuncCall(extraJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLogout(boolean needRealNameVerify) {
                UniSdkUtils.d(TAG, "onLogout, needRealNameVerify:"+needRealNameVerify);
                // The real-name request goes out once. Later onLogout calls are only logged until
                // a resume, focus or extendFunc path clears the flag.
                if (needRealNameVerify) {
                    try {
                        if (!hasShowRealnameDialog) {
                            hasShowRealnameDialog = true;
                            JSONObject intent = new JSONObject();
                            intent.put("methodId", "showRealnameDialog");
                            intent.put("unisdkChannelAAS", true);
                            intent.put("needRealNameVerify", needRealNameVerify);

                            SdkMgr.getInst().ntExtendFunc(intent.toString());

                        } else {
                            UniSdkUtils.d(TAG, "showRealnameDialog exist");
                        }
                    } catch (Exception ex) {
                        UniSdkUtils.d(TAG, "showRealnameDialog exception:" + ex.getMessage());
                    }
                } else {
                    if (SdkMgr.getInst().getPropInt("FEATURE_HAS_LOGOUT", 0) != 0) {
                        UniSdkUtils.d(TAG, "channel ntLogout");
                        SdkMgr.getInst().ntLogout();
                    } else {
                        UniSdkUtils.d(TAG, "direct logout");
                        roleQuit(null);

                        resetCommonProp();
                        ((SdkBase) SdkMgr.getInst()).resetCommonProp();
                        ((SdkBase) SdkMgr.getInst()).logoutDone(0);
                    }

                }


            }
        });

        // The channel name is compared ignoring case, and only that channel gets a duration
        // provider.
        if ("huawei".equalsIgnoreCase(SdkMgr.getInst().getChannel())) {
            aasApi.setLoginChannelApi(new HWChannelApi() {
                @Override
                public void getPlayerDuration(String gameId, int tapType, String uin, String role, int severId, GetPlayerDurationCallback getPlayerDurationCallback) {
                    mGetPlayerDurationCallback = getPlayerDurationCallback;

                    String curSdkUid = SdkMgr.getInst().getPropStr("UIN");
                    String curUid = SdkMgr.getInst().getPropStr("USERINFO_UID");
                    UniSdkUtils.d(TAG, "channelSdkUid:" + curSdkUid +",channelRoleId:"+ curUid +"mpaySdkUid:"+uin+"mpayRoleId:"+role);
                    // The request is forwarded only when the current uin and role id match the
                    // ones the API asks about. A mismatch fails with code 2, and an exception
                    // while sending fails with code 1. On success nothing answers here; the reply
                    // arrives later as extendFunc method unisdkChannelAASGetPlayerExtraInfo.
                    if (null != curSdkUid && null != curUid && curSdkUid.equals(uin) && curUid.equals(role)) {
                        UniSdkUtils.d(TAG, "getPlayerDuration from channel");
                        try {
                            JSONObject intent = new JSONObject();
                            intent.put("methodId", "getPlayerDuration");
                            intent.put("unisdkChannelAAS", true);

                            SdkMgr.getInst().ntExtendFunc(intent.toString());

                        } catch (Exception ex) {
                            UniSdkUtils.d(TAG, "getPlayerDuration exception:" + ex.getMessage());
                            getPlayerDurationCallback.onFailure(1);
                        }
                    } else {
                        UniSdkUtils.d(TAG, "sdkuid or roleId difference");
                        getPlayerDurationCallback.onFailure(2);
                    }
                }
            });
        }
    }

    @Override
    public void sdkOnPause() {
        UniSdkUtils.d(TAG, "sdkOnPause");
        super.sdkOnPause();

        isPause = true;
    }

    @Override
    public void sdkOnResume() {
        UniSdkUtils.d(TAG, "sdkOnResume");
        super.sdkOnResume();

        //需要支持Activity.onResume的通道在这里处理
        if (SdkMgr.getInst().getPropInt("FEATURE_HAS_REALNAME_DIALOG", 0) != 0 &&
                SdkMgr.getInst().getPropInt("FEATURE_HAS_REALNAME_DIALOG_BY_ACTIVITY", 0) != 0) {
            // The check-and-clear under the class lock makes sure only one of this path, the focus
            // path and extendFunc shows the re-login dialog for each request.
            synchronized (SdkChannelAAS.class) {
                if (hasShowRealnameDialog) {
                    hasShowRealnameDialog = false;
                    UniSdkUtils.d(TAG, "handleOnResume unisdkChannelAAS");

                    unisdkChannelAAS(null);
                }
            }
        }
    }

    @Override
    public void sdkOnWindowFocusChanged(boolean hasFocus) {
        UniSdkUtils.d(TAG, "sdkOnWindowFocusChanged hasFocus:"+hasFocus+",isPause:"+isPause);
        super.sdkOnWindowFocusChanged(hasFocus);

        // Unlike sdkOnResume, this path needs only FEATURE_HAS_REALNAME_DIALOG. When both features
        // are set, whichever of resume or focus runs first shows the dialog and the other finds
        // the flag already cleared.
        if (hasFocus && isPause) {
            isPause = false;

            if (SdkMgr.getInst().getPropInt("FEATURE_HAS_REALNAME_DIALOG", 0) != 0) {
                synchronized (SdkChannelAAS.class) {
                    if (hasShowRealnameDialog) {
                        hasShowRealnameDialog = false;
                        UniSdkUtils.d(TAG, "handleOnResume unisdkChannelAAS");

                        unisdkChannelAAS(null);
                    }
                }
            }
        }
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    protected String getUniSDKVersion() {
        return getSDKVersion();
    }

    @Override
    public String getSDKVersion() {
        // getUniSDKVersion returns this same literal.
        return "1.3.0";
    }

    @Override
    public void init(OnFinishInitListener listener) {
        initAas();
        // Initialization is reported as finished with code 2 right after the AASApi is built,
        // without waiting on any callback.
        listener.finishInit(2);
    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void login() {
        // No account service is contacted: fixed uid and session strings are stored and login
        // succeeds at once with code 0.
        setPropStr("UIN", "ChannelAASUid");
        setPropStr("SESSION", "ChannelAASSession");
        setPropInt("LOGIN_STAT", 1);

        loginDone(0);
    }

    @Override
    public void logout() {

    }

    @Override
    public String getLoginUid() {
        // When not logged in, returns an empty string; getLoginSession returns "not_login" in that
        // case.
        if (this.hasLogin()) {
            return this.getPropStr("UIN");
        }
        return "";
    }

    @Override
    public String getLoginSession() {
        if (this.hasLogin()) {
            return this.getPropStr("SESSION");
        }
        return "not_login";
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {
    }

    @Override
    protected void gameLoginSuccess() {
        // Applies the alert setting and refreshes the host before roleEnter, so the API reports
        // the role to the current host.
        disableAutoTimeoutAlert(null);
        updateAasMainHost();

        String loginSn = SdkMgr.getInst().getPropStr("CLIENT_LOGIN_SN");
        // Without a client login serial, the role is not reported and anti-addiction is not
        // started for this login.
        if (TextUtils.isEmpty(loginSn)) {
            UniSdkUtils.d(TAG, "clientLoginSn empty，如果需要使用防沉迷，必须使用1.4.6或以上版本的母包");
        } else {
            // Missing aid and host id default to 0.
            int aid = SdkMgr.getInst().getPropInt("USERINFO_AID", 0);
            String uin = SdkMgr.getInst().getPropStr("UIN");
            String uid = SdkMgr.getInst().getPropStr("USERINFO_UID");
            int hostId = SdkMgr.getInst().getPropInt("USERINFO_HOSTID", 0);

            UniSdkUtils.d(TAG, String.format("roleEnter clientLoginSn:%s, aid:%d, sdkUid:%s, roleId:%s, hostId:%d",
                    loginSn, aid, uin, uid, hostId));

            aasApi.roleEnter(loginSn, aid, uin, uid, hostId);
        }
    }

    public void updateAasMainHost() {
        String propGas3Url = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL", "");
        // An empty property keeps the current host. A new value is pushed only when it differs
        // ignoring case; for example, "" set at init followed by a later non-empty property
        // triggers one update.
        if (TextUtils.isEmpty(propGas3Url)) {
            UniSdkUtils.d(TAG, "updateAasMainHost propGas3Url empty");
        } else {
            if (!gas3Url.equalsIgnoreCase(propGas3Url)) {
                gas3Url = propGas3Url;
                UniSdkUtils.d(TAG, "updateAasMainHost:" + gas3Url);
                aasApi.updateAasMainHost(gas3Url);
            }
        }

    }

    @Override
    public void extendFunc(String extraJson) {
        try {
            UniSdkUtils.d(TAG, "extendFunc:" + extraJson);
            // Invalid JSON throws here and is only logged, so nothing is dispatched. Method ids
            // are matched ignoring case.
            JSONObject jsonObj = new JSONObject(extraJson);
            String methodId = jsonObj.optString("methodId");
            if ("unisdkChannelAAS".equalsIgnoreCase(methodId)) {
                synchronized (SdkChannelAAS.class) {
                    // The re-login dialog is shown only if a real-name request is still pending;
                    // otherwise this message is ignored.
                    if (hasShowRealnameDialog) {
                        hasShowRealnameDialog = false;
                        UniSdkUtils.d(TAG, "extendFunc unisdkChannelAAS");
                        unisdkChannelAAS(jsonObj);
                    }
                }
            }
            // This check stands apart from the else-if chain below, so it is evaluated for every
            // message.
            if ("disableAutoTimeoutAlert".equalsIgnoreCase(methodId)) {
                disableAutoTimeoutAlert(jsonObj);
            }
            if ("showAasTimeoutAlert".equalsIgnoreCase(methodId)) {
                showAasTimeoutAlert(jsonObj);
            } else if ("roleEnter".equalsIgnoreCase(methodId)) {
                roleEnter(jsonObj);
            } else if ("roleQuit".equalsIgnoreCase(methodId)) {
                roleQuit(jsonObj);
            } else if ("unisdkChannelAASRoleQuit".equalsIgnoreCase(methodId)) {
                int code = jsonObj.optInt("code", -1);
                UniSdkUtils.d(TAG, "unisdkChannelAASRoleQuit, code = " + code);
                // The role is left only for codes 12, 0, 3 and 2. A missing code reads as -1 and
                // does nothing.
                if (code == 12 || code == 0 || code == 3 || code == 2) {
                    roleQuit(jsonObj);
                }
            } else if ("unisdkChannelAASGetPlayerExtraInfo".equalsIgnoreCase(methodId)) {
                unisdkChannelAASGetPlayerExtraInfo(jsonObj);
            }
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
        }
    }

    /**
     * jsonObj is not read, so callers pass null freely.
     */
    private void unisdkChannelAAS(JSONObject jsonObj) {
        UniSdkUtils.d(TAG, "unisdkChannelAAS");
        String title = myCtx.getResources().getString(ResUtils.getResId(myCtx, "unisdk_alert_dialog_tips", "string"));
        String btnStr = myCtx.getResources().getString(ResUtils.getResId(myCtx, "unisdk_alert_dialog_positive", "string"));
        String content = "实名操作后，请重新登录！";

        Alerter alerter = new Alerter(myCtx);
        // Tapping the button logs out in the same two ways as the onLogout callback, so the player
        // must log in again after real-name verification.
        alerter.showDialog(title, content, btnStr, ((dialog, which) -> {
            UniSdkUtils.d(TAG, "unisdkChannelAAS onClick, and logout");
            if (SdkMgr.getInst().getPropInt("FEATURE_HAS_LOGOUT", 0) != 0) {
                UniSdkUtils.d(TAG, "channel ntLogout");
                SdkMgr.getInst().ntLogout();
            } else {
                UniSdkUtils.d(TAG, "unisdkChannelAAS direct logout");
                roleQuit(null);

                resetCommonProp();
                ((SdkBase) SdkMgr.getInst()).resetCommonProp();
                ((SdkBase) SdkMgr.getInst()).logoutDone(0);
            }
        }), null);
    }


    private void disableAutoTimeoutAlert(JSONObject jsonObj) {
        UniSdkUtils.d(TAG, "disableAutoTimeoutAlert");
        // Only the exact value 1 disables the automatic alert; the default of 0 leaves it enabled.
        int disable = SdkMgr.getInst().getPropInt("DISABLE_AUTO_TIMEOUT_ALERT", 0);
        aasApi.disableAutoTimeoutAlert(1 == disable);
    }

    private void showAasTimeoutAlert(JSONObject jsonObj) {
        UniSdkUtils.d(TAG, "showAasTimeoutAlert");
        aasApi.showAasTimeoutAlert();
    }

    private void roleEnter(JSONObject jsonObj) {
        UniSdkUtils.d(TAG, "roleEnter");
        disableAutoTimeoutAlert(null);
        updateAasMainHost();

        // Follows the same steps as gameLoginSuccess, but first takes aid and uin from
        // UNISDK_LOGIN_JSON.
        String loginSn = SdkMgr.getInst().getPropStr("CLIENT_LOGIN_SN");
        if (TextUtils.isEmpty(loginSn)) {
            UniSdkUtils.d(TAG, "clientLoginSn empty，如果需要使用防沉迷，必须使用1.4.6或以上版本的母包");
        } else {
            // UNISDK_LOGIN_JSON: base64 encoded JSON with "aid" and "sdkuid"
            String loginJsonB64 = SdkMgr.getInst().getPropStr("UNISDK_LOGIN_JSON");
            if (TextUtils.isEmpty(loginJsonB64)) {
                UniSdkUtils.d(TAG, "please setPropStr UNISDK_LOGIN_JSON");
            } else {
                UniSdkUtils.d(TAG, "loginJsonB64 = " + loginJsonB64);
                try {
                    // Base64 or JSON errors are caught below and only logged, so roleEnter is
                    // skipped for that message.
                    String loginJsonStr = new String(Base64.decode(loginJsonB64, Base64.DEFAULT), "UTF-8");
                    if (!TextUtils.isEmpty(loginJsonStr)) {
                        JSONObject json = new JSONObject(loginJsonStr);
                        String aid = json.optString("aid");
                        String sdkuid = json.optString("sdkuid");

                        // Only non-empty values overwrite the manager's USERINFO_AID and UIN;
                        // absent keys keep the existing properties.
                        if (!TextUtils.isEmpty(aid)) {
                            SdkMgr.getInst().setPropStr("USERINFO_AID", aid);
                        }

                        if (!TextUtils.isEmpty(sdkuid)) {
                            SdkMgr.getInst().setPropStr("UIN", sdkuid);
                        }

                        // Despite its name, disable holds the aid, read back as an int after the
                        // update above.
                        int disable = SdkMgr.getInst().getPropInt("USERINFO_AID", 0);
                        String uin = SdkMgr.getInst().getPropStr("UIN");
                        String uid = SdkMgr.getInst().getPropStr("USERINFO_UID");
                        int hostId = SdkMgr.getInst().getPropInt("USERINFO_HOSTID", 0);

                        UniSdkUtils.d(TAG, String.format("roleEnter clientLoginSn:%s, aid:%d, sdkUid:%s, roleId:%s, hostId:%d",
                                loginSn, disable, uin, uid, hostId));

                        aasApi.roleEnter(loginSn, disable, uin, uid, hostId);
                    } else {
                        UniSdkUtils.d(TAG, "loginJsonStr empty");
                    }
                } catch (Exception e) {
                    UniSdkUtils.d(TAG, "roleEnter, parse UNISDK_LOGIN_JSON exception:" + e.getMessage());
                }
            }
        }
    }

    private void roleQuit(JSONObject jsonObj) {
        UniSdkUtils.d(TAG, "roleQuit");
        // Used by extendFunc and by every local logout path, which pass null.
        aasApi.roleQuit();
    }

    private void unisdkChannelAASGetPlayerExtraInfo(JSONObject jsonObj) {
        UniSdkUtils.d(TAG, "unisdkChannelAASGetPlayerExtraInfo");
        // A reply with no pending request is only logged.
        if (mGetPlayerDurationCallback != null) {
            boolean isAdult = jsonObj.optBoolean("isAdult");
            boolean isRealname = jsonObj.optBoolean("isRealName");
            // Real-name and adult gives 0, real-name and minor gives 1, and not verified gives 2.
            // Absent keys read as false, so an empty reply yields status 2.
            int status = 0;
            if (isRealname) {
                if (isAdult) {
                    status = 0;
                } else {
                    status = 1;
                }
            } else {
                status = 2;  //实名未认证
            }
            int duration = jsonObj.optInt("duration");
            int errorcode = jsonObj.optInt("errorcode");
            // Failure needs both a negative duration and a positive error code. For example,
            // duration -1 with errorcode 0 still calls onSuccess(status, -1).
            if (duration < 0 && errorcode > 0) {
                mGetPlayerDurationCallback.onFailure(1);
            } else {
                mGetPlayerDurationCallback.onSuccess(status, duration);
            }
        } else {
            UniSdkUtils.d(TAG, "mGetPlayerDurationCallback null");
        }
    }

    @Override
    public void openManager() {
    }

}
