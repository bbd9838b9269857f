/*
 * Connects a host to GM web pages and a floating menu button. openGMPage opens an absolute http
 * URL directly. Any other refer is resolved on a background task through DataManager; when no URL
 * comes back, it records a pending action, shows a loading dialog and calls the ITokenRequest, and
 * the host must then call setGenTokenResponse to store the token and finish the pending work.
 * gotoGMWebviewActivity picks the web activity from GmSettings and the API level, then clears the
 * pending state. The float window, loading dialog and pending action are shared by the caller,
 * background tasks and UI-thread tasks, and setTokenRequest must come before any token request.
 */
package com.netease.unisdk.gmbridge5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;

import com.netease.ntunisdk.modules.personalinfolist.HookManager;
import com.netease.ntunisdk.util.cutout.CutoutUtil;
import com.netease.unisdk.gmbridge5.activity.GMWebviewActivity;
import com.netease.unisdk.gmbridge5.activity.GMWebviewActivityEx;
import com.netease.unisdk.gmbridge5.activity.GMWebviewActivityEx2;
import com.netease.unisdk.gmbridge5.activity.GMWebviewActivityEx3;
import com.netease.unisdk.gmbridge5.aidl.IPCBridgeManager;
import com.netease.unisdk.gmbridge5.data.DataManager;
import com.netease.unisdk.gmbridge5.data.I18nInfo;
import com.netease.unisdk.gmbridge5.data.I18nManager;
import com.netease.unisdk.gmbridge5.log.NgLog;
import com.netease.unisdk.gmbridge5.task.TaskExecutor;
import com.netease.unisdk.gmbridge5.view.FloatWindow;
import com.netease.unisdk.gmbridge5.view.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class GmBridge {
    private static final String TAG = "gm_bridge";

    private FloatWindow mFloatWindow;
    private IPCBridgeManager mIPCManager;
    private LoadingDialog mLoadingDialog;
    private ITokenRequest mTokenRequest;
    private Context mContext;
    private DataManager mDataManager;
    /**
     * Last visibility requested through setFloatBtnVisible; sdkOnResume re-shows the button only
     * when this is true.
     */
    private boolean mVisible = true;

    public static IWebCloseListener sWebCloseListener;

    //token回来后要执行的工作
    private final static int SHOW_MENUS_AFTER_SETGENTOKENRESPONSE = 1;
    private final static int OPEN_PAGE_AFTER_SETGENTOKENRESPONSE = 2;
    /**
     * Pending action run by setGenTokenResponse: one of the two codes above, or 0 for none. It is
     * set before a token request and reset once that work is done.
     */
    private int mTodoAfterSetGenTokenResponse;
    /**
     * Refer from the latest openGMPage call, replayed when a token arrives.
     */
    private String mRefer;

    public GmBridge(Context context) {
        mContext = context;
        // Sets up the executor behind executeTask and runTaskOnUiThread; destroy shuts it down.
        TaskExecutor.init(2, 5, 0);
        mDataManager = new DataManager(context);
    }

    public void sdkOnResume() {
        if (mFloatWindow != null && mVisible) {
            mFloatWindow.show();
        }
    }

    public void sdkOnPause() {
        if (mFloatWindow != null) {
            mFloatWindow.hide();
        }
    }

    public void setDebug(boolean debug) {
        NgLog.isDebug = debug;
    }

    public void setTokenRequest(ITokenRequest request) {
        mTokenRequest = request;
    }

    public void setWebCloseListener(IWebCloseListener listener) {
        sWebCloseListener = listener;
    }

    public void setRoleId(String roleId) {
        mDataManager.setRoleId(roleId);
    }

    /**
     * Stores the token, then runs the pending action. For an open-page action, openGMPage is
     * re-entered with the saved refer: if the URL still resolves empty it requests a token again,
     * and otherwise gotoGMWebviewActivity clears the pending code. A menu action expands the float
     * window and clears the code right here.
     */
    public void setGenTokenResponse(String genTokenResponse) {
        hideLoadingDialog();
        mDataManager.setGenTokenResponse(genTokenResponse);

        //token回来后要执行的工作，如显示悬浮按钮菜单｜打开运营页
        if (mTodoAfterSetGenTokenResponse == OPEN_PAGE_AFTER_SETGENTOKENRESPONSE) {
            TaskExecutor.runTaskOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openGMPage(mRefer);
                }
            });
        } else if (mTodoAfterSetGenTokenResponse == SHOW_MENUS_AFTER_SETGENTOKENRESPONSE) {
            if (null != mFloatWindow) {
                mFloatWindow.showExpandLayout();
            }
            mTodoAfterSetGenTokenResponse = 0;
        }
    }

    public void openGMPage(final String refer) {
        NgLog.d(TAG, "ntOpenGMPage : " + refer);
        // The cast requires mContext to be an Activity.
        final boolean hasCutout = CutoutUtil.hasCutout((Activity) mContext);
        NgLog.d(TAG, "hasCutout : " + hasCutout);
        mRefer = refer;
        if (TextUtils.isEmpty(refer) || !refer.startsWith("http")) {
            TaskExecutor.executeTask(new Runnable() {
                @Override
                public void run() {
                    // The lookup runs on a background task; an empty result means there is no
                    // usable token yet.
                    final String url = mDataManager.getWholeUrl(refer);
                    if (TextUtils.isEmpty(url)) {
                        //token不存在，请求之
                        mTodoAfterSetGenTokenResponse = OPEN_PAGE_AFTER_SETGENTOKENRESPONSE;
                        showLoadingDialog();
                        mTokenRequest.doRequest();
                    } else {
                        TaskExecutor.runTaskOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                gotoGMWebviewActivity(url, hasCutout);
                            }
                        });
                    }
                }
            });
        } else {
            // Direct URLs skip the token lookup and open on the calling thread.
            gotoGMWebviewActivity(refer, hasCutout);
        }
    }

    private void gotoGMWebviewActivity(String url, boolean hasCutout) {
        Intent intent;
        // A nonzero GM_WEBVIEW_SINGLE_PROCESS selects GMWebviewActivityEx3. This branch copies the
        // listed settings, the debug flag and any i18n info into extras, and binds a fresh IPC
        // link that destroy later uses.
        if (GmSettings.GM_WEBVIEW_SINGLE_PROCESS != 0) {
            intent = new Intent(mContext, GMWebviewActivityEx3.class);
            intent.putExtra("ORIENTATION", GmSettings.ORIENTATION);
            intent.putExtra("THEME_TRANSLUCENT", GmSettings.THEME_TRANSLUCENT);
            intent.putExtra("CUTOUT_MODE_SHORT_EDGES", GmSettings.CUTOUT_MODE_SHORT_EDGES);
            intent.putExtra("CUTOUT_MARGIN", GmSettings.CUTOUT_MARGIN);
            intent.putExtra("ENABLE_UNISDK_PERMISSION_TIPS", GmSettings.ENABLE_UNISDK_PERMISSION_TIPS);
            intent.putExtra("UNISDK_PERMISSION_TIPS", GmSettings.UNISDK_PERMISSION_TIPS);

            intent.putExtra("MODIFY_USERAGENT", GmSettings.MODIFY_USERAGENT);
            intent.putExtra("USERAGENT_CHANNEL",GmSettings.USERAGENT_CHANNEL);

            intent.putExtra("UNISDK_PERMISSION_TIPS2", GmSettings.UNISDK_PERMISSION_TIPS2);
            intent.putExtra("DONT_SHOW_LOADING_DIALOG_WHEN_WAIT_TOKEN", GmSettings.DONT_SHOW_LOADING_DIALOG_WHEN_WAIT_TOKEN);
            intent.putExtra("DONT_SET_SCREEN_ORIENTATION_SENSOR_WHEN_PLAY_VIDEO", GmSettings.DONT_SET_SCREEN_ORIENTATION_SENSOR_WHEN_PLAY_VIDEO);
            intent.putExtra("GM_WEBVIEW_SINGLE_PROCESS", GmSettings.GM_WEBVIEW_SINGLE_PROCESS);
            intent.putExtra("NGLOG_ISDEBUG", NgLog.isDebug);

            I18nInfo i18nInfo = I18nManager.getI18nInfo();
            if (i18nInfo != null) {
                intent.putExtra("GM_I18N_INFO", i18nInfo);
            }

            // Any earlier link is unbound first, so only one binding is held.
            if (null != mIPCManager) {
                mIPCManager.unbindService(mContext);
                mIPCManager = null;
            }

            mIPCManager = new IPCBridgeManager();
            mIPCManager.bindService(mContext);
        } else {
            int apiLevel = Build.VERSION.SDK_INT;
            int targetSDKVersion = mContext.getApplicationInfo().targetSdkVersion;

            // The order of checks decides ties: on API 26 with target SDK 27 or higher,
            // GMWebviewActivityEx is chosen even if THEME_TRANSLUCENT is set; otherwise a nonzero
            // THEME_TRANSLUCENT picks GMWebviewActivityEx2.
            if (apiLevel == 26 && targetSDKVersion >= 27) {
                intent = new Intent(mContext, GMWebviewActivityEx.class);
            } else if (GmSettings.THEME_TRANSLUCENT != 0) {
                intent = new Intent(mContext, GMWebviewActivityEx2.class);
            } else {
                intent = new Intent(mContext, GMWebviewActivity.class);
            }
        }

        intent.putExtra("GM_WEBVIEW_URL", url);
        intent.putExtra("GM_HASCUTOUT", hasCutout);
        HookManager.startActivity(mContext, intent);

        // Clearing the pending code after launch keeps a later token response from opening the
        // page a second time.
        hideLoadingDialog();
        mTodoAfterSetGenTokenResponse = 0;
    }

    public void setFloatBtnVisible(final boolean visible) {
        // Stored on the caller's thread so sdkOnResume sees it at once; the float window is
        // created lazily, at bottom-left, on the UI thread.
        mVisible = visible;
        TaskExecutor.runTaskOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFloatWindow == null) {
                    mFloatWindow = new FloatWindow(mContext, GmBridge.this, Gravity.BOTTOM | Gravity.LEFT);
                }
                if (visible) {
                    mFloatWindow.show();
                } else {
                    mFloatWindow.hide();
                }
            }
        });
    }

    public void receiveMessage(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        // Called first so that the runnable which creates the float window is queued before the
        // one below that calls showRed.
        setFloatBtnVisible(true);

        try {
            JSONObject object = new JSONObject(msg);
            // Accepts either {"msgs":[{"menu_id":"a"},{"menu_id":"b"}]}, which adds a and b, or a
            // single {"menu_id":"a"}; a missing menu_id passes an empty string.
            JSONArray array = object.optJSONArray("msgs");
            if (array != null) {
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    JSONObject obj = array.optJSONObject(i);
                    if (obj != null) {
                        mDataManager.addRedIds(obj.optString("menu_id"));
                    }
                }
            } else {
                mDataManager.addRedIds(object.optString("menu_id"));
            }
            TaskExecutor.runTaskOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mFloatWindow.showRed(mDataManager.getRedIds());
                }
            });
        } catch (Exception e) {
            // Malformed JSON is only logged, and ids added before the failure are kept.
            NgLog.e(TAG, "ntReceiveMessage error : " + e.getMessage());
        }
    }

    /**
     * Closes the in-process web activity if there is one; otherwise asks the other process to
     * close through IPC and releases the link to it.
     */
    public void destroy() {
        NgLog.d(TAG, "destroy ##");

        hideLoadingDialog();

        Activity activity = GMWebviewActivity.getInstance();
        if (activity != null) {
            activity.finish();
        } else {
            if (null != mIPCManager) {
                mIPCManager.send("destroy");
                mIPCManager.unbindService(mContext);
                mIPCManager = null;
            }
        }

        // Shuts down the executor set up in the constructor, after the dialog and the web page
        // have been dealt with.
        TaskExecutor.shutdown();
    }

    public DataManager getDataManager() {
        return mDataManager;
    }

    public FloatWindow getFloatWindow() {
        return mFloatWindow;
    }

    public void requestMenus() {
        // A token is requested even if one is already stored; its response expands the float
        // window menu.
        mTodoAfterSetGenTokenResponse = SHOW_MENUS_AFTER_SETGENTOKENRESPONSE;
        showLoadingDialog();
        mTokenRequest.doRequest();
    }

    private void showLoadingDialog() {
        // With this setting at 1, show and hide both return early, so no loading dialog is ever
        // created.
        if (GmSettings.DONT_SHOW_LOADING_DIALOG_WHEN_WAIT_TOKEN == 1) {
            return;
        }

        TaskExecutor.runTaskOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadingDialog == null) {
                    mLoadingDialog = new LoadingDialog(mContext);
                }
                mLoadingDialog.show();
            }
        });
    }

    private void hideLoadingDialog() {
        if (GmSettings.DONT_SHOW_LOADING_DIALOG_WHEN_WAIT_TOKEN == 1) {
            return;
        }

        if (mLoadingDialog != null) {
            TaskExecutor.runTaskOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the UI thread because an earlier queued hide may already
                    // have destroyed the dialog.
                    if (mLoadingDialog != null) {
                        mLoadingDialog.destroy();
                        mLoadingDialog = null;
                    }
                }
            });
        }
    }

    public void setLanguage(final String language) {
        // Loads on a background task, so a page opened before loading ends may get no i18n info;
        // gotoGMWebviewActivity adds it only when it is non-null.
        TaskExecutor.executeTask(new Runnable() {
            @Override
            public void run() {
                I18nManager.loadData(mContext, language);
            }
        });
    }

    public IPCBridgeManager getIPCManager() {
        return mIPCManager;
    }
}
