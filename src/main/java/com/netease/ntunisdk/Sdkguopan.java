/*
 * Adapts a channel SDK reached through IGPApi to the SdkBase unified interface. init obtains the
 * API, initializes it, and reports to the saved listener either at once or after a startup splash
 * dialog. Login, reLogin and in-SDK account switches all pass through handleLoginSuccess, which
 * stores UIN and SESSION and then runs a real-name query; that query's callback is what finally
 * calls loginDone(0). Logout, channel-side logout and account switch share one reset-and-notify
 * sequence. extendFunc dispatches JSON requests, and its real-name dialog ends in the same
 * certification query but carries a request object instead of finishing login. Login, checkOrder,
 * logout, upLoadUserInfo and openExitView dereference mIGPApi directly, so they rely on init
 * having assigned it first.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.flamingo.sdk.access.Callback;
import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPExitResult;
import com.flamingo.sdk.access.GPOpenCertWindowResult;
import com.flamingo.sdk.access.GPPayResult;
import com.flamingo.sdk.access.GPQueryCertInfo;
import com.flamingo.sdk.access.GPQueryCertResult;
import com.flamingo.sdk.access.GPSDKGamePayment;
import com.flamingo.sdk.access.GPSDKInitResult;
import com.flamingo.sdk.access.GPSDKPlayerInfo;
import com.flamingo.sdk.access.GPUploadPlayerInfoResult;
import com.flamingo.sdk.access.GPUserResult;
import com.flamingo.sdk.access.IGPApi;
import com.flamingo.sdk.access.IGPExitObsv;
import com.flamingo.sdk.access.IGPOpenCertWindowObsv;
import com.flamingo.sdk.access.IGPPayObsv;
import com.flamingo.sdk.access.IGPQueryCertInfoObsv;
import com.flamingo.sdk.access.IGPSDKInitObsv;
import com.flamingo.sdk.access.IGPSDKInnerEventObserver;
import com.flamingo.sdk.access.IGPUploadPlayerInfoObsv;
import com.flamingo.sdk.access.IGPUserObsv;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.StartupDialog;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements StartupFinishListener so the splash dialog shown after a successful init can call
 * finishListener to complete initialization.
 */
public class Sdkguopan extends SdkBase implements StartupDialog.StartupFinishListener {
    private static final String TAG = "UniSDK guopan";
    private static final String CHANNEL = "guopan";
    /**
     * Returned by both getSDKVersion and getUniSDKVersion.
     */
    private static final String VERSION = "5.3.2";
    /**
     * Null until init assigns it; on the targetSdkVersion >= 23 path this happens asynchronously
     * inside the factory callback, so calls made before that callback fires would hit null.
     */
    private IGPApi mIGPApi;
    /**
     * Kept so the asynchronous init callback and finishListener can report the init result later.
     */
    private OnFinishInitListener mInitListener;

    public Sdkguopan(Context ctx) {
        super(ctx);
    }

    @Override
    public void init(OnFinishInitListener callback) {
        UniSdkUtils.i(TAG, "begin init ... ");
        // Features are declared before any asynchronous work so the base class already knows exit
        // view, logout and the real-name dialog are supported.
        setFeature("FEATURE_EXIT_VIEW", true);
        setFeature("FEATURE_HAS_LOGOUT", true);
        setPropInt("FEATURE_HAS_REALNAME_DIALOG", 1);
        mInitListener = callback;
        // Apps targeting 23 (Android 6.0) or higher receive the API through a callback, and
        // initSDK is deferred until it arrives; lower targets get it synchronously.
        int targetSdkVersion = myCtx.getApplicationInfo().targetSdkVersion;
        UniSdkUtils.i(TAG, "targetSdkVersion = " + targetSdkVersion);
        if (targetSdkVersion >= 23) {
            GPApiFactory.getGPApiForMarshmellow(myCtx, new Callback() {
                @Override
                public void onCallBack(IGPApi api) {
                    mIGPApi = api;
                    // initSDK needs mIGPApi, so it must run inside the callback, after the
                    // assignment.
                    initSDK();
                }
            });
        } else {
            mIGPApi = GPApiFactory.getGPApi();
            initSDK();
        }
    }

    /**
     * The inner event observer is registered before initSdk so channel-side logouts and account
     * switches occurring after init are routed into the unified logout flow.
     */
    private void initSDK() {
        mIGPApi.setLogOpen(false);
        // The cast requires myCtx to be an Activity; any other Context throws ClassCastException
        // here.
        mIGPApi.onCreate((Activity) myCtx);
        
        mIGPApi.setSDKInnerEventObserver(new IGPSDKInnerEventObserver() {
            @Override
            public void onSdkLogout() {//监听退出
                UniSdkUtils.i(TAG, "onSdkLogout");
                // Clears login-related props before notifying, so getters no longer see the
                // previous account.
                resetCommonProp();

                JSONObject json = new JSONObject();
                try {
                    // Sends the same role-quit payload (code 0, step logoutDone) as logout(), so
                    // channel-initiated logouts look identical to game-initiated ones.
                    json.put("methodId", "unisdkChannelAASRoleQuit");
                    json.put("code", 0);
                    json.put("step", "logoutDone");
                    Sdkguopan.this.ntExtendFunc(json.toString());
                } catch (JSONException e) {
                    UniSdkUtils.d(TAG, "unisdkChannelAASRoleQuit JSONException:" + e.getMessage());
                }
                logoutDone(0);
            }

            @Override
            public void onSdkSwitchAccount() {//监听切换账号
                UniSdkUtils.i(TAG, "onSdkSwitchAccount");
                resetCommonProp();

                JSONObject json = new JSONObject();
                try {
                    json.put("methodId", "unisdkChannelAASRoleQuit");
                    json.put("code", 0);
                    json.put("step", "logoutDone");
                    Sdkguopan.this.ntExtendFunc(json.toString());
                } catch (JSONException e) {
                    UniSdkUtils.d(TAG, "unisdkChannelAASRoleQuit JSONException:" + e.getMessage());
                }
                logoutDone(0);
                // After reporting logout, reads the newly switched account from the API and reruns
                // the login-success path, so the game sees logoutDone(0) followed later by
                // loginDone(0) once the real-name query returns.
                handleLoginSuccess();
            }
        });
        
        mIGPApi.initSdk(myCtx, getPropStr("APPID"), getPropStr("APP_KEY"), new IGPSDKInitObsv() {
            @Override
            public void onInitFinish(GPSDKInitResult result) {
                // A null result counts as failure: finishInit(1) is reported and hasInit is
                // cleared.
                if(null == result) {
                    mInitListener.finishInit(1);
                    hasInit = false;
                } else {
                    UniSdkUtils.i(TAG, "result.mInitErrCode = " + result.mInitErrCode);
                    if(result.mInitErrCode == 0) {//success
                        // SPLASH is read from the SdkMgr instance with default 1, so the splash is
                        // shown unless explicitly disabled; in that case finishInit(0) is deferred
                        // to finishListener.
                        int splash = SdkMgr.getInst().getPropInt("SPLASH", 1);
                        UniSdkUtils.d(TAG, "splash=" + splash);

                        if(1 == splash) {
                            // SPLASH_COLOR defaults to -1 when not configured.
                            StartupDialog.popStartup(myCtx, Sdkguopan.this, getPropInt("SPLASH_COLOR", -1));
                        } else {
                            mInitListener.finishInit(0);
                        }
                    } else {
                        mInitListener.finishInit(1);
                        hasInit = false;
                    }
                }
            }
        });
    }

    @Override
    public void finishListener() {
        // Called back by StartupDialog once the splash ends; reports success because this point is
        // only reached after mInitErrCode was 0.
        mInitListener.finishInit(0);
    }
    
    @Override
    public void login() {
        UniSdkUtils.i(TAG, "begin login ... ");
        // Success here does not call loginDone directly; handleLoginSuccess does so through the
        // real-name query. Any non-zero code or a null result is logged and reported as
        // loginDone(10).
        mIGPApi.login((Activity) myCtx, new IGPUserObsv() {
            @Override
            public void onFinish(GPUserResult result) {
                if (result != null && 0 == result.mErrCode) {
                    UniSdkUtils.d(TAG, "login result.mErrCode = " + result.mErrCode);
                    handleLoginSuccess();
                } else {
                    UniSdkUtils.d(TAG, "login result.mErrCode = " + ((result != null) ? result.mErrCode : "null"));

                    if (null != result) {
                        saveClientLog(null,
                            "func", "onFinish",
                            "step", "loginDone",
                            "raw_code", String.valueOf(result.mErrCode),
                            "unisdk_code", String.valueOf(10));
                    } else {
                        saveClientLog(null,
                            "func", "onFinish",
                            "step", "loginDone",
                            "raw_msg", "GPUserResult is null",
                            "unisdk_code", String.valueOf(10));
                    }

                    // Clears props so a failed attempt leaves no stale UIN or SESSION.
                    resetCommonProp();
                    loginDone(10);
                }
            }
        });
    }

    /**
     * Reads account name, uid and token from the API after a successful login, re-login or account
     * switch, stores uid as UIN and token as SESSION, marks the login state, logs a success entry,
     * then starts the real-name query.
     */
    private void handleLoginSuccess() {
        String name = mIGPApi.getAccountName();
        String uid = mIGPApi.getLoginUin();
        String token = mIGPApi.getLoginToken();
        UniSdkUtils.i(TAG, String.format("name=%s,uid=%s", name, uid));
        setPropStr("UIN", uid);
        setPropStr("SESSION", token);
        setLoginStat(1);

        saveClientLog(null,
            "func", "onFinish",
            "step", "loginDone",
            "raw_code", String.valueOf(0),
            "unisdk_code", String.valueOf(0));

        // A null object selects the login flow: the query callback sends getRealnameStatus and
        // then calls loginDone(0), so loginDone arrives only after the query returns.
        invokeQueryCertInfo(null);
    }

    @Override
    public String getLoginSession() {
        // hasLogin asks the API rather than the stored props, so after a channel logout this
        // returns "not_login" even if SESSION still holds an old token.
        return hasLogin() ? getPropStr("SESSION") : "not_login";
    }

    @Override
    public String getLoginUid() {
        return hasLogin() ? getPropStr("UIN") : "";
    }
    
    @Override
    public boolean hasLogin() {
        // The null check lets hasLogin run safely before init has supplied the API.
        return mIGPApi != null && mIGPApi.isLogin();
    }

    @Override
    public void checkOrder(final OrderInfo order) {
        UniSdkUtils.i(TAG, "begin checkOrder ... ");

        GPSDKGamePayment gamePayment = new GPSDKGamePayment();
        gamePayment.mItemName = order.getProductName();
        String desc = order.getOrderDesc();
        // TextUtils.isEmpty covers both null and "", so an order with no description uses the
        // product name as payment description.
        gamePayment.mPaymentDes = TextUtils.isEmpty(desc) ? order.getProductName() : desc;
        gamePayment.mItemPrice = order.getProductCurrentPrice();
        gamePayment.mCurrentActivity = (Activity) myCtx;
        gamePayment.mItemCount = order.getCount();
        // The order id fills both the serial number and the reserved field.
        gamePayment.mSerialNumber = order.getOrderId();
        gamePayment.mItemId = order.getProductId();
        gamePayment.mReserved = order.getOrderId();
        // Player and server fields come from USERINFO_* props, which reflect whatever the game
        // last reported.
        gamePayment.mPlayerId = getPropStr("USERINFO_UID");
        gamePayment.mPlayerNickName = getPropStr("USERINFO_NAME");
        gamePayment.mServerId = getPropStr("USERINFO_HOSTID");
        gamePayment.mServerName = getPropStr("USERINFO_HOSTNAME");
        gamePayment.mRate = order.getProductExchangeRatio();

        mIGPApi.buy(gamePayment, new IGPPayObsv() {
            @Override
            public void onPayFinish(GPPayResult result) {
                // Maps result to order status: mErrCode 0 gives 2, mErrCode 4 gives 11, any other
                // code or a null result gives 3. For example, mErrCode 4 is logged with
                // unisdk_code "11" and raw_code "4".
                if (result != null && 0 == result.mErrCode) {//success
                    UniSdkUtils.i(TAG, "buy result.mErrCode = " + result.mErrCode);
                    order.setOrderStatus(2);
                } else if (result != null && 4 == result.mErrCode) {//cancel
                    UniSdkUtils.i(TAG, "buy result.mErrCode = " + result.mErrCode);
                    order.setOrderStatus(11);
                } else {//fail
                    UniSdkUtils.i(TAG, "buy error. ");
                    order.setOrderStatus(3);
                }

                // The raw code is logged only when a result exists; a null result records a
                // message instead.
                if (null != result) {
                    saveClientLog(order,
                        "func", "onPayFinish",
                        "step", "checkOrderDone",
                        "unisdk_code", String.valueOf(order.getOrderStatus()),
                        "raw_code", String.valueOf(result.mErrCode));
                } else {
                    saveClientLog(order,
                        "func", "onPayFinish",
                        "step", "checkOrderDone",
                        "unisdk_code", String.valueOf(order.getOrderStatus()),
                        "raw_msg", "GPPayResult is null");
                }

                // Called last so listeners see the final status, which was set and logged above.
                checkOrderDone(order);
            }
        });
    }

    @Override
    public void logout() {
        UniSdkUtils.i(TAG, "begin logout ...");
        // The channel logout is issued first, then props are reset and the same role-quit
        // notification and logoutDone(0) as in the inner observer are sent.
        mIGPApi.logout();

        resetCommonProp();

        JSONObject json = new JSONObject();
        try {
            json.put("methodId", "unisdkChannelAASRoleQuit");
            json.put("code", 0);
            json.put("step", "logoutDone");
            this.ntExtendFunc(json.toString());
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "unisdkChannelAASRoleQuit JSONException:" + e.getMessage());
        }

        logoutDone(0);
    }
    
    @Override
    public void exit() {
        // Setting the stage to leave-server makes the following upload send type 103.
        setPropStr("USERINFO_STAGE", "USERINFO_STAGE_LEAVE_SERVER");
        upLoadUserInfo();
    }

    @Override
    public void upLoadUserInfo() {
        UniSdkUtils.i(TAG, "begin upLoadUserInfo ...");

        GPSDKPlayerInfo playerInfo = new GPSDKPlayerInfo();

        String state = getPropStr("USERINFO_STAGE");
        UniSdkUtils.i(TAG, "state = " + state);

        // Maps stages to types: ENTER_SERVER 100, LEVEL_UP 101, CREATE_ROLE 102, LEAVE_SERVER 103.
        // Any other stage leaves mType at the GPSDKPlayerInfo default.
        if ("USERINFO_STAGE_ENTER_SERVER".equals(state)) {
            playerInfo.mType = 100;
        } else if ("USERINFO_STAGE_CREATE_ROLE".equals(state)) {
            playerInfo.mType = 102;
        } else if ("USERINFO_STAGE_LEVEL_UP".equals(state)) {
            playerInfo.mType = 101;
        } else if ("USERINFO_STAGE_LEAVE_SERVER".equals(state)) {
            playerInfo.mType = 103;
        }

        playerInfo.mGameLevel = getPropStr("USERINFO_GRADE");
        playerInfo.mPlayerId = getPropStr("USERINFO_UID");
        playerInfo.mPlayerNickName = getPropStr("USERINFO_NAME");
        playerInfo.mServerId = getPropStr("USERINFO_HOSTID");
        playerInfo.mServerName = getPropStr("USERINFO_HOSTNAME");
        // Balance is read as an int with default 0.
        playerInfo.mBalance = getPropInt("USERINFO_BALANCE", 0);
        playerInfo.mGameVipLevel = getPropStr("USERINFO_VIP");
        playerInfo.mPartyName = getPropStr("USERINFO_GANG_ROLE_NAME");

        mIGPApi.uploadPlayerInfo(playerInfo, new IGPUploadPlayerInfoObsv() {
            @Override
            public void onUploadFinish(GPUploadPlayerInfoResult result) {
                // The upload result is only logged; nothing is reported back to the game.
                UniSdkUtils.i(TAG, "onUploadFinish : " + result.mResultCode);
            }
        });
    }
    
    @Override
    public void openManager() {
    }
    
    @Override
    public boolean openExitView() {
        // Returns true immediately; exitDone is called only when the exit dialog reports result
        // code 1, and any other result does nothing.
        mIGPApi.exit(new IGPExitObsv() {
            @Override
            public void onExitFinish(GPExitResult result) {
                if (result != null && 1 == result.mResultCode) {
                    exitDone();
                }
            }
        });
        return true;
    }

    @Override
    public void extendFunc(String params) {
        // json starts empty so the catch block always has an object; if parsing itself fails,
        // channel stays "" and no error response is sent.
        JSONObject json = new JSONObject();
        String channel = "";
        try {
            json = new JSONObject(params);
            channel = json.optString("channel");
            // Requests naming another channel are ignored; a request with no channel is handled by
            // this adapter.
            if (!TextUtils.isEmpty(channel) && !getChannel().equalsIgnoreCase(channel)) {
                return;
            }

            String method = json.optString("methodId");
            // Method names are matched case-insensitively.
            if ("showRealnameDialog".equalsIgnoreCase(method)) {
                invokeOpenCertWindow(json);
            } else if ("closeGameTool".equalsIgnoreCase(method)) {
                // closeGameTool and reLogin obtain the API from the factory if init has not
                // assigned it yet.
                if (null == mIGPApi) {
                    mIGPApi = GPApiFactory.getGPApi();
                }
                mIGPApi.closeGameTool();
                UniSdkUtils.d(TAG, "closeGameTool called.");
            } else if ("reLogin".equalsIgnoreCase(method)) {
                if (null == mIGPApi) {
                    mIGPApi = GPApiFactory.getGPApi();
                }
                // Re-login results are handled exactly like login(): success continues to
                // handleLoginSuccess, anything else gives loginDone(10).
                mIGPApi.reLogin((Activity) myCtx, new IGPUserObsv() {
                    @Override
                    public void onFinish(GPUserResult result) {
                        if (result != null && 0 == result.mErrCode) {
                            UniSdkUtils.d(TAG, "login result.mErrCode = " + result.mErrCode);
                            handleLoginSuccess();
                        } else {
                            UniSdkUtils.d(TAG, "login result.mErrCode = " + ((result != null) ? result.mErrCode : "null"));

                            if (null != result) {
                                saveClientLog(null,
                                    "func", "onFinish",
                                    "step", "loginDone",
                                    "raw_code", String.valueOf(result.mErrCode),
                                    "unisdk_code", String.valueOf(10));
                            } else {
                                saveClientLog(null,
                                    "func", "onFinish",
                                    "step", "loginDone",
                                    "raw_msg", "GPUserResult is null",
                                    "unisdk_code", String.valueOf(10));
                            }

                            resetCommonProp();
                            loginDone(10);
                        }
                    }
                });
                UniSdkUtils.d(TAG, "reLogin called.");
            } else if (!TextUtils.isEmpty(channel)){
                json.put("respCode", 1);
                json.put("respMsg", "methodId not exist");
                extendFuncCall(json.toString());
            }
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
            // Errors are answered with respCode 10000 only when a channel was parsed, meaning the
            // failure happened after parsing succeeded.
            if (!TextUtils.isEmpty(channel)){
                try {
                    json.put("respCode", 10000);
                    json.put("respMsg", "unknow error:" + e.getMessage());
                    extendFuncCall(json.toString());
                } catch (JSONException ex) {
                    ;
                }
            }
        }
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return VERSION;
    }

    @Override
    protected String getUniSDKVersion() {
        return VERSION;
    }

    /**
     * obj null means the login flow, ending in realnameStatusCallback and loginDone(0); a non-null
     * obj is a showRealnameDialog request that is answered through showRealnameDialogCallback and
     * does not touch login.
     */
    private void invokeQueryCertInfo(final JSONObject obj) {
        GPApiFactory.getGPApi().queryCertInfo(new IGPQueryCertInfoObsv() {
            @Override
            public void onQueryCertInfoFinish(GPQueryCertResult result, GPQueryCertInfo certInfo) {
                int extendCode;

                // Status mapping: certified with age under 18 gives 1, certified with age 18 or
                // more gives 2, uncertified or a failed query gives 0. For example, age 17 gives 1
                // and age 18 gives 2; the value is also stored as REAL_NAME_VERIFIED.
                if (result.mErrCode == 0) {
                    UniSdkUtils.d(TAG, "玩家是否已实名：" + certInfo.mHasCertified);
                    UniSdkUtils.d(TAG, "玩家的年龄：" + certInfo.mAge);

                    if (certInfo.mHasCertified) {
                        if (certInfo.mAge < 18) {
                            extendCode = 1;
                            setPropInt("REAL_NAME_VERIFIED", 1);
                            if(obj == null) {
                                realnameStatusCallback(1);
                            } else {
                            	showRealnameDialogCallback(obj, 1);
                            }
                        } else {
                            extendCode = 2;
                            setPropInt("REAL_NAME_VERIFIED", 2);
                            if(obj == null) {
                                realnameStatusCallback(2);
                            } else {
                            	showRealnameDialogCallback(obj, 2);
                            }
                        }
                    } else {
                        extendCode = 0;
                        setPropInt("REAL_NAME_VERIFIED", 0);
                        if(obj == null) {
                            realnameStatusCallback(0);
                        } else {
                        	showRealnameDialogCallback(obj, 0);
                        }
                    }

                } else {
                    extendCode = 0;
                    UniSdkUtils.d(TAG, "查询实名信息失败，可能是未登录或发行关系的三方sdk未支持");
                    setPropInt("REAL_NAME_VERIFIED", 0);
                    if(obj == null) {
                        realnameStatusCallback(0);
                    } else {
                    	showRealnameDialogCallback(obj, 0);
                    }
                }

                // The log pairs the raw query code with the derived status, e.g. raw_code "0" and
                // unisdk_code "2" for a certified adult.
                saveClientLog(null,
                    "func", "onQueryCertInfoFinish",
                    "step", "realNameVerified",
                    "raw_code", String.valueOf(result.mErrCode),
                    "unisdk_code", String.valueOf(extendCode));

                // Login completes only after the status has been stored and sent, so the game can
                // read REAL_NAME_VERIFIED on loginDone.
                if(null == obj) {
                    loginDone(0);
                }
            }
        });
    }

    /**
     * Sends a getRealnameStatus message carrying status 0, 1 or 2 back to the game; any exception
     * while building it is ignored.
     */
    private void realnameStatusCallback(int status) {
        JSONObject json = new JSONObject();
        try {
            json.put("methodId", "getRealnameStatus");
            json.put("status", status);
            extendFuncCall(json.toString());
        } catch (Exception ex) {
            ;
        }
    }

    /**
     * Only code 2, meaning the player has just certified, triggers a new query with the same
     * request object so the real age-based status is returned; codes 0, 1 and any other code
     * answer the request with result 0.
     */
    private void invokeOpenCertWindow(final JSONObject obj) {
        GPApiFactory.getGPApi().openCertWindow(new IGPOpenCertWindowObsv() {
            @Override
            public void onOpenCertWindowFinish(GPOpenCertWindowResult result) {
                switch (result.mErrCode) {
                    case 0:
                        UniSdkUtils.d(TAG, "调起实名弹窗失败，可能是未登录或发行关系的三方sdk未支持");
                        showRealnameDialogCallback(obj, 0);
                        break;
                    case 1:
                        UniSdkUtils.d(TAG, "玩家本次取消实名认证");
                        showRealnameDialogCallback(obj, 0);
                        break;
                    case 2:
                        UniSdkUtils.d(TAG, "实名认证成功，可调用queryCertInfo查询实名信息");
                        invokeQueryCertInfo(obj);
                        break;
                    default:
                        showRealnameDialogCallback(obj, 0);
                    break;
                }
            }
        });
    }

    /**
     * Adds result to the caller's request object. If the request set unisdkChannelAAS, methodId
     * and sourceMethodId are rewritten and the object goes through ntExtendFunc; otherwise it is
     * returned to the game unchanged apart from result.
     */
    private void showRealnameDialogCallback(JSONObject obj, int result) {
        try {
            obj.put("result", result);
        } catch (Exception e) {
            ;
        }
        
        if(obj.optBoolean("unisdkChannelAAS")) {
            try {
                obj.put("methodId", "unisdkChannelAAS");
                obj.put("sourceMethodId", "showRealnameDialog");
                this.ntExtendFunc(obj.toString());
            } catch (JSONException e) {
                UniSdkUtils.d(TAG, "unisdkChannelAAS JSONException:" + e.getMessage());
            }
        } else {
            extendFuncCall(obj.toString());
        }
    }

    // args holds alternating keys and values
    private void saveClientLog(OrderInfo order, String... args) {
        // Arguments are read as key, value pairs; a trailing unpaired key is dropped, so 5
        // arguments give 2 pairs. putOpt skips a pair whose key or value is null.
        JSONObject json = new JSONObject();

        try {
            if (null != args && 1 < args.length) {
                for (int i = 0; i < args.length - 1; i += 2) {
                    json.putOpt(args[i], args[i + 1]);
                }
            }
            // Throwable is caught so a logging failure never interrupts the SDK callback that
            // called this.
            super.saveClientLog(order, json.toString());
        } catch (Throwable e) {
            UniSdkUtils.w(TAG, e.getMessage());
        }
    }
}
