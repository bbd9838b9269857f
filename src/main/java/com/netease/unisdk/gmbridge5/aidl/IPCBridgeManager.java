/*
 * Binds to GMBridgeService and forwards command strings through the IGMBridge it gets back. Until
 * the connection is up, commands are kept and then sent in the same order when it arrives.
 */
package com.netease.unisdk.gmbridge5.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.netease.unisdk.gmbridge5.log.NgLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The game process's link to GMBridgeService in the GM page's process; commands sent before the
 * link is up go once it is.
 */
public class IPCBridgeManager {
    private static final String TAG = "gm_ipc";
    private IGMBridge mBridge;
    /**
     * Holds commands waiting for the connection; it is also the lock for setting mBridge on
     * connect and for send's check.
     */
    private final List<String> mPending = new ArrayList<String>();
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The lock is held while flushing; send takes it again, which Java allows, and now
            // finds mBridge set.
            synchronized (mPending) {
                mBridge = IGMBridge.GMBridgeStub.asInterface(service);
                for (String command : mPending) {
                    send(command);
                }
                mPending.clear();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Later commands queue again until the service connects again.
            mBridge = null;
        }
    };

    public void bindService(Context context) {
        context.bindService(new Intent(context, GMBridgeService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbindService(Context context) {
        context.unbindService(mConnection);
        mBridge = null;
    }

    public void send(String command) {
        synchronized (mPending) {
            if (mBridge == null) {
                mPending.add(command);
                return;
            }
        }
        try {
            mBridge.send(command);
        } catch (Exception e) {
            // A failed send is logged and dropped, not queued.
            NgLog.e(TAG, "send " + command + ": " + e.getMessage());
        }
    }
}
