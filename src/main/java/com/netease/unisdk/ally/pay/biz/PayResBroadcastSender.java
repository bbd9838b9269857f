/*
 * Reports payment progress to the app's own package by broadcasting one Intent, which is built
 * once in the constructor and reused by every call. Each method sets the act_type extra to its own
 * name before sending, and onPayFailure also sets msg.
 */
package com.netease.unisdk.ally.pay.biz;

import android.content.Context;
import android.content.Intent;

public class PayResBroadcastSender {
    private Context mContext;
    private Intent mIntent;

    public PayResBroadcastSender(Context context) {
        mContext = context;
        mIntent = new Intent("com.netease.unisdk.ally.pay.cb.act");
        mIntent.setPackage(context.getPackageName());
    }

    public void onPaySuccess() {
        mIntent.putExtra("act_type", "onPaySuccess");
        mContext.sendBroadcast(mIntent);
    }

    public void onPayFailure(String msg) {
        mIntent.putExtra("act_type", "onPayFailure");
        mIntent.putExtra("msg", msg);
        mContext.sendBroadcast(mIntent);
    }

    public void onPaying() {
        mIntent.putExtra("act_type", "onPaying");
        mContext.sendBroadcast(mIntent);
    }
}
