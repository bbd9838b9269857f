package com.netease.unisdk.ally.pay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.unisdk.ally.pay.biz.AllyPayStaticVars;
import com.netease.unisdk.ally.pay.biz.IPay;
import com.netease.unisdk.ally.pay.biz.IPayBack;
import com.netease.unisdk.ally.pay.biz.Order;
import com.netease.unisdk.ally.pay.utils.L;

/**
 * IPay that opens the order's H5 pay page in the browser; the cashier asks the server about the
 * order when the player comes back.
 */
public class AliPay implements IPay {
    private static final String TAG = "AliPay";

    @Override
    public void pay(Activity activity, Order order, IPayBack cb) {
        L.d(TAG, "AliPay pay");
        if (TextUtils.isEmpty(order.orderInfo)) {
            cb.onPayFailure("empty orderInfo");
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(order.orderInfo)));
            // Set only once the browser has started. AllyPayActivity.onResume queries the order
            // only while this is non-zero, so a failed start ends in onPayFailure and not in a
            // query.
            AllyPayStaticVars.leavePayActTime = System.currentTimeMillis();
        } catch (ActivityNotFoundException e) {
            // Only a missing browser is caught here; onPayFailure also finishes the cashier.
            cb.onPayFailure("no browser for the pay page");
        }
    }

    @Override
    public void destroy() {
        L.d(TAG, "destroy");
    }
}
