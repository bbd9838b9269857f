package com.flamingo.sdk.access;

import android.app.Activity;
import android.content.Context;

/** Stand-in (channel sign-in and billing SDK not here): the SDK's calls. */
public interface IGPApi {
    void setLogOpen(boolean open);

    void onCreate(Activity activity);

    void setSDKInnerEventObserver(IGPSDKInnerEventObserver observer);

    void initSdk(Context context, String appId, String appKey, IGPSDKInitObsv obsv);

    void login(Activity activity, IGPUserObsv obsv);

    void reLogin(Activity activity, IGPUserObsv obsv);

    String getAccountName();

    String getLoginUin();

    String getLoginToken();

    boolean isLogin();

    void buy(GPSDKGamePayment payment, IGPPayObsv obsv);

    void logout();

    void uploadPlayerInfo(GPSDKPlayerInfo info, IGPUploadPlayerInfoObsv obsv);

    void exit(IGPExitObsv obsv);

    void closeGameTool();

    void queryCertInfo(IGPQueryCertInfoObsv obsv);

    void openCertWindow(IGPOpenCertWindowObsv obsv);
}
