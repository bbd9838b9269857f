/*
 * Implements IPay for Weixin. pay reports failure through onPayFailure when orderInfo is empty or
 * the Weixin package is not installed. Otherwise it opens a WeixinH5Dialog on the UI thread, using
 * orderInfo as the page URL. pay itself never calls onPaySuccess. destroy dismisses the dialog and
 * drops it.
 */
package com.netease.unisdk.ally.pay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.netease.unisdk.ally.pay.biz.IPay;
import com.netease.unisdk.ally.pay.biz.IPayBack;
import com.netease.unisdk.ally.pay.biz.Order;
import com.netease.unisdk.ally.pay.utils.L;

public class WeixinPay implements IPay {
    private static final String TAG = "WeixinPay";
    private WeixinH5Dialog mH5Dialog;

    @Override
    public void pay(final Activity activity, final Order order, IPayBack cb) {
        L.d(TAG, "WeixinPay pay");
        if (TextUtils.isEmpty(order.orderInfo)) {
            cb.onPayFailure("empty orderInfo");
            return;
        }
        if (!isWeixinAvailable(activity)) {
            cb.onPayFailure("not install Weixin App");
            return;
        }

        // The dialog is created and shown on the UI thread, so pay can return before mH5Dialog is
        // assigned.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mH5Dialog = new WeixinH5Dialog(activity, order.orderInfo);
                mH5Dialog.show();
            }
        });
    }

    private boolean isWeixinAvailable(Context context) {
        return hasPackageInstalled(context, "com.tencent.mm");
    }

    private boolean hasPackageInstalled(Context context, String pkg) {
        try {
            // getPackageInfo throws for an absent package; that is caught and reported as false.
            PackageInfo info = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_META_DATA);
            L.d(TAG, "hasPackageInstalled, info=" + info);
            return info != null;
        } catch (Exception e) {
            L.e(TAG, "" + e.getMessage());
        }
        return false;
    }

    @Override
    public void destroy() {
        L.d(TAG, "destroy");
        if (mH5Dialog != null) {
            mH5Dialog.dismiss();
            mH5Dialog = null;
        }
    }

}
