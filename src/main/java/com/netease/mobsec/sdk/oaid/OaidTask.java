/*
 * Wraps OaidFetcher.fetchOaid as a Runnable for a worker thread; the result is discarded and any
 * Exception is swallowed, so run never fails on it.
 */
package com.netease.mobsec.sdk.oaid;

import android.content.Context;

@SuppressWarnings("unused")
public class OaidTask implements Runnable {

    public final Context context;

    public OaidTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            OaidFetcher.fetchOaid(context);
        } catch (Exception e) {
        }
    }

}
