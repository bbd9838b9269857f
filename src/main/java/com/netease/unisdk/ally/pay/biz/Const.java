/*
 * String names for the two pay methods and the two pay modes.
 */
package com.netease.unisdk.ally.pay.biz;

public interface Const {
    String PAY_METHOD_ALIPAY = "alipay";
    String PAY_METHOD_WEIXINPAY = "weixinpay";

    String PAY_MODE_H5 = "h5";
    String PAY_MODE_APP = "app";
}
