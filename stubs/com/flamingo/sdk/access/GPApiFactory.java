/*
 * One static Api holds all sign-in state, so getGPApi and the callback of getGPApiForMarshmellow
 * hand out the same object, and each change is seen by later calls. The Marshmallow variant
 * answers only after posting to the main looper, never during the call itself. playerLogout and
 * playerSwitchAccount notify the observer passed to setSDKInnerEventObserver, so that setter must
 * run first. Each new sign-in counts up, giving uins 100001, 100002 and so on, with a fresh random
 * token and no real-name certification.
 */
package com.flamingo.sdk.access;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Stand-in for the channel's sign-in and billing SDK (not here). One SDK object answers each call
 * through its observer, from its own state: init needs an app id and key; login signs in a new
 * account; buying always answers unpaid (code 1); the exit and real-name windows are plain
 * dialogs. {@link #playerLogout()} and {@link #playerSwitchAccount()} are what the player does in
 * the channel's own window.
 */
public class GPApiFactory {
    private static final Api sApi = new Api();

    public static IGPApi getGPApi() {
        return sApi;
    }

    public static void getGPApiForMarshmellow(Context context, final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCallBack(sApi);
            }
        });
    }

    public static void playerLogout() {
        sApi.signOut();
        sApi.observer.onSdkLogout();
    }

    public static void playerSwitchAccount() {
        sApi.signIn();
        sApi.observer.onSdkSwitchAccount();
    }

    private static class Api implements IGPApi {
        private Activity activity;
        private IGPSDKInnerEventObserver observer;
        private boolean initialised;
        private int accounts;
        private String uin;
        private String token;
        private boolean certified;
        private int age;

        void signIn() {
            accounts++;
            uin = String.valueOf(100000 + accounts);
            token = UUID.randomUUID().toString();
            certified = false;
            age = 0;
        }

        void signOut() {
            uin = null;
            token = null;
        }

        @Override
        public void setLogOpen(boolean open) {
        }

        @Override
        public void onCreate(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void setSDKInnerEventObserver(IGPSDKInnerEventObserver observer) {
            this.observer = observer;
        }

        @Override
        public void initSdk(Context context, String appId, String appKey, IGPSDKInitObsv obsv) {
            initialised = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
            obsv.onInitFinish(new GPSDKInitResult(initialised ? 0 : 1));
        }

        @Override
        public void login(Activity activity, IGPUserObsv obsv) {
            if (!initialised) {
                obsv.onFinish(new GPUserResult(1));
                return;
            }
            if (uin == null) {
                signIn();
            }
            obsv.onFinish(new GPUserResult(0));
        }

        @Override
        public void reLogin(Activity activity, IGPUserObsv obsv) {
            signOut();
            login(activity, obsv);
        }

        @Override
        public String getAccountName() {
            return uin == null ? "" : "gp_" + uin;
        }

        @Override
        public String getLoginUin() {
            return uin == null ? "" : uin;
        }

        @Override
        public String getLoginToken() {
            return token == null ? "" : token;
        }

        @Override
        public boolean isLogin() {
            return uin != null;
        }

        @Override
        public void buy(GPSDKGamePayment payment, IGPPayObsv obsv) {
            obsv.onPayFinish(new GPPayResult(1));
        }

        @Override
        public void logout() {
            signOut();
        }

        @Override
        public void uploadPlayerInfo(GPSDKPlayerInfo info, IGPUploadPlayerInfoObsv obsv) {
            boolean known = info.mType >= 100 && info.mType <= 103;
            obsv.onUploadFinish(new GPUploadPlayerInfoResult(isLogin() && known ? 0 : 1));
        }

        @Override
        public void exit(final IGPExitObsv obsv) {
            new AlertDialog.Builder(activity)
                    .setMessage("Leave the game?")
                    .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            obsv.onExitFinish(new GPExitResult(1));
                        }
                    })
                    .setNegativeButton("Stay", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            obsv.onExitFinish(new GPExitResult(0));
                        }
                    })
                    .setCancelable(false)
                    .show();
        }

        @Override
        public void closeGameTool() {
        }

        @Override
        public void queryCertInfo(IGPQueryCertInfoObsv obsv) {
            GPQueryCertInfo info = new GPQueryCertInfo();
            info.mHasCertified = certified;
            info.mAge = age;
            obsv.onQueryCertInfoFinish(new GPQueryCertResult(isLogin() ? 0 : 1), info);
        }

        /** Answers 0 when no one is signed in, 1 when the player cancels, 2 when certified. */
        @Override
        public void openCertWindow(final IGPOpenCertWindowObsv obsv) {
            if (!isLogin()) {
                obsv.onOpenCertWindowFinish(new GPOpenCertWindowResult(0));
                return;
            }
            new AlertDialog.Builder(activity)
                    .setTitle("Real-name check")
                    .setPositiveButton("Adult", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            certify(18, obsv);
                        }
                    })
                    .setNeutralButton("Minor", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            certify(12, obsv);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            obsv.onOpenCertWindowFinish(new GPOpenCertWindowResult(1));
                        }
                    })
                    .setCancelable(false)
                    .show();
        }

        private void certify(int age, IGPOpenCertWindowObsv obsv) {
            certified = true;
            this.age = age;
            obsv.onOpenCertWindowFinish(new GPOpenCertWindowResult(2));
        }
    }
}
