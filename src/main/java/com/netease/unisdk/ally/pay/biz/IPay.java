/*
 * A payment channel: pay runs an Order and reports through IPayBack, and destroy tears the channel
 * down.
 */
package com.netease.unisdk.ally.pay.biz;

import android.app.Activity;

public interface IPay {
    void pay(Activity activity, Order order, IPayBack cb);
    void destroy();
}
