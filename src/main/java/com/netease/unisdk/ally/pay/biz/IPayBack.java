/*
 * Callback for a payment's outcome: success, or failure with a message.
 */
package com.netease.unisdk.ally.pay.biz;

public interface IPayBack {
    void onPaySuccess();
    void onPayFailure(String message);
}
