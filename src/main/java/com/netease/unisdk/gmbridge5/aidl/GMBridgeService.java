/*
 * Exposes an IGMBridge binder in the GM page's process. Each command is logged, then handled on
 * the main thread, where "destroy" finishes the current page if one is open.
 */
package com.netease.unisdk.gmbridge5.aidl;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.netease.unisdk.gmbridge5.activity.GMWebviewActivity;
import com.netease.unisdk.gmbridge5.log.NgLog;

/**
 * Runs in the GM page's process and carries out the game's commands there ("destroy" closes the
 * page).
 */
public class GMBridgeService extends Service {
    private final IGMBridge.GMBridgeStub mBinder = new IGMBridge.GMBridgeStub() {
        @Override
        public void send(final String command) {
            NgLog.d("gm_ipc", "command " + command);
            // Binder calls arrive on a binder thread, so finishing the activity is posted to the
            // main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Activity page = GMWebviewActivity.getInstance();
                    // Any other command does nothing beyond the log.
                    if ("destroy".equals(command) && page != null) {
                        page.finish();
                    }
                }
            });
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
